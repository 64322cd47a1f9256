/*
 * Callback with a no-argument success and a failure that carries an integer code and message.
 */
package com.ss.union.sdk.videoshare.callback;

public interface ResultListener {
    /**
     * 成功的回调
     */
    void onSuccess();

    /**
     * 失败的回调
     */
    void onFail(int code, String msg);
}
