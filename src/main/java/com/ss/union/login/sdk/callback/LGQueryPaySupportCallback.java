package com.ss.union.login.sdk.callback;

public interface LGQueryPaySupportCallback {
    /**
     * @param code 0 when the current user can pay
     */
    void onResponse(int code, String msg);
}
