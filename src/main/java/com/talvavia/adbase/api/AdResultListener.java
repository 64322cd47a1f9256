/*
 * Outcome of a single show request: success, or failure with a message.
 */
package com.talvavia.adbase.api;

/**
 * 广告展示结果回调
 */
public interface AdResultListener {
    void onSuccess();

    void onFail(String msg);
}
