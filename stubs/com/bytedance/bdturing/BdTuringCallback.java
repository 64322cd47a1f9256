// Stand-in for the captcha SDK: answer of the slider check.
package com.bytedance.bdturing;

public interface BdTuringCallback {
    /** The check failed or was closed. */
    void a(int errorCode);

    /** The check passed. */
    void a(int code, String ticket, String value);
}
