// Stand-in for the short-video app's open SDK: base of the requests sent to the app.
package com.bytedance.sdk.open.aweme;

public class BaseRequest {
    /** Full class name of the caller's activity that receives the response. */
    public String callerLocalEntry;
}
