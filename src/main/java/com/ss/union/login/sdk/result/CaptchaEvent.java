package com.ss.union.login.sdk.result;

/**
 * A new picture captcha (base64 image) for the captcha dialog.
 */
public class CaptchaEvent {
    public String captchaContent;

    public CaptchaEvent(String captchaContent) {
        this.captchaContent = captchaContent;
    }
}
