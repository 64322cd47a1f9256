// Stand-in for the short-video app's open SDK: base of the responses the app returns; errorCode 0 is success.
package com.bytedance.sdk.open.aweme;

public abstract class BaseResponse {
    public int errorCode;
    public String errorMsg;
    public String state;

    public abstract int getType();
}
