/*
 * Runs on the main thread once the full-screen video is cached. It delivers the wrapped ad only if
 * nothing has been delivered yet, then clears the handler's queue so the pending 500 ms task is
 * dropped.
 */
package com.ss.union.sdk.ad.adapter;

class FullScreenCachedTask implements Runnable {

    final FullScreenVideoAdHandler adHandler;

    FullScreenCachedTask(FullScreenVideoAdHandler adHandler) {
        this.adHandler = adHandler;
    }
    @Override
    public void run() {
        if (!adHandler.loaded) {
            adHandler.listener.onFullScreenVideoAdLoad(adHandler.fullScreenAd);  //通知调用者广告已缓存
            adHandler.loaded = true;
            adHandler.handler.removeCallbacksAndMessages(null);
        }
    }
}
