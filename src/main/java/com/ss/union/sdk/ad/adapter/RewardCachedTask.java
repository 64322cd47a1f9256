/*
 * Runs on the main thread once the reward video is cached. It logs, marks the ad delivered before
 * calling the listener, and then clears the handler's queue so the pending 500 ms delivery never
 * runs.
 */
package com.ss.union.sdk.ad.adapter;

import app.log.GameLog;

class RewardCachedTask implements Runnable {

    final RewardVideoAdHandler adHandler;

    RewardCachedTask(RewardVideoAdHandler adHandler) {
        this.adHandler = adHandler;
    }

    @Override
    public void run() {
        GameLog.i("LightGameLog", "fun_ad \u7f51\u76df\u5e7f\u544a", "loadRewardVideoAd() 缓存完毕 准备回调");
        if (!adHandler.loaded) {
            adHandler.loaded = true;
            adHandler.listener.onRewardVideoAdLoad(adHandler.rewardAd);
            adHandler.handler.removeCallbacksAndMessages(null);
        }
    }
}
