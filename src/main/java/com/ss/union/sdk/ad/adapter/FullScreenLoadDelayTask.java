/*
 * Posted 500 ms after a full-screen load. It delivers the wrapped ad only if the cached path has
 * not already done so, and sets the flag after the callback.
 */
package com.ss.union.sdk.ad.adapter;

class FullScreenLoadDelayTask implements Runnable {

    final FullScreenVideoAdHandler adHandler;

    FullScreenLoadDelayTask(FullScreenVideoAdHandler adHandler) {
        this.adHandler = adHandler;
    }

    @Override
    public void run() {
        if (!adHandler.loaded) {
            adHandler.loaded = true;
            adHandler.listener.onFullScreenVideoAdLoad(adHandler.fullScreenAd);
        }
    }
}
