package com.ss.union.login.sdk.ui.onekey.callback;

/**
 * Answer to the carrier's phone query of one-key login.
 */
public interface AuthorizeListener {
    /**
     * @param phone   the masked phone number
     * @param netType "mobile", "unicom" or "telecom"
     */
    void onSuccess(String phone, String netType);

    void onFail(String code, String msg);

    void onTimeout();
}
