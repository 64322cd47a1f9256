package com.ss.union.login.sdk.result;

/**
 * An account-SDK answer that asks for more before the login can go on.
 */
public class AuthResult {
    public int errorCode;
    public String errorMsg;
    /** Base64 picture captcha, when one is asked for. */
    public String captcha;
    /** What to send again once the captcha is answered. */
    public String requestInfo;
    public boolean verification;

    public boolean isValid() {
        return errorCode != 0;
    }

    public boolean needsCaptcha() {
        return captcha != null && captcha.length() > 0;
    }

    public boolean needsVerification() {
        return verification;
    }
}
