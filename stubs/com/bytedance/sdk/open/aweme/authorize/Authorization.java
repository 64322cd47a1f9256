// Stand-in for the short-video app's open SDK: authorization request and its response (type 2) carrying the auth code.
package com.bytedance.sdk.open.aweme.authorize;

import com.bytedance.sdk.open.aweme.BaseRequest;
import com.bytedance.sdk.open.aweme.BaseResponse;

public class Authorization {
    public static final int TYPE = 2;

    public static class Request extends BaseRequest {
        public String scope;
        public String state;
    }

    public static class Response extends BaseResponse {
        public String authCode;
        public String grantedPermissions;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
