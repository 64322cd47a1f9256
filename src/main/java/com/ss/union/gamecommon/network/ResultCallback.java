/*
 * Receives a request's response text on success, or an ApiError on failure.
 */
package com.ss.union.gamecommon.network;

/**
 * NetworkClient请求结果回调，回调在OkHttp线程执行。
 */
public interface ResultCallback {
    void onSuccess(String result);

    void onFailure(ApiError error);
}
