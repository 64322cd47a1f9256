package com.ss.union.login.sdk.callback;

public interface LGPayCallback {
    /**
     * @param code 0 paid, otherwise the failure code
     * @param msg  "payWay---message"
     */
    void onPayResult(int code, String msg);
}
