package com.ss.union.login.sdk.ui.onekey.callback;

import core.auth.sdk.api.network.response.OneKeyLoginResponse;

/**
 * Answer to the carrier's one-key login.
 */
public interface OneKeyAuthCallback {
    void onSuccess(OneKeyLoginResponse response);

    void onFail(String error, String errorMsg);
}
