// Stand-in for the TT OAuth open SDK: authorization request and the response the app sends back.
package com.bytedance.sdk.account.bdopen.api;

public class SendAuth {
    public static class Request {
        public String scope;
        public String state;
        /** Activity of the caller that receives the response. */
        public String callerLocalEntry;
    }

    public static class Response {
        /** 0 on success. */
        public int errorCode;
        public String errorMsg;
        public String authCode;
        public String state;
    }
}
