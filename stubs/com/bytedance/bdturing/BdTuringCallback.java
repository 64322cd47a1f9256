// Stand-in for the captcha SDK: answer of the slider check.
package com.bytedance.bdturing;

public interface BdTuringCallback {
    /** The check failed or was closed. */
    void onFail(int errorCode);

    /** The check passed. */
    void onSuccess(int code, String ticket, String value);
}
