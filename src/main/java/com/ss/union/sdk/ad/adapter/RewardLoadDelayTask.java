/*
 * Posted 500 ms after a reward video loads. It notifies the listener only if the cached path has
 * not already done so, setting the flag first so a later cached task sees it.
 */
package com.ss.union.sdk.ad.adapter;

import app.log.GameLog;

class RewardLoadDelayTask implements Runnable {

    final RewardVideoAdHandler adHandler;

    RewardLoadDelayTask(RewardVideoAdHandler adHandler) {
        this.adHandler = adHandler;
    }

    @Override
    public void run() {
        if (!adHandler.loaded) {
            GameLog.i("LightGameLog", "fun_ad \u7f51\u76df\u5e7f\u544a", "loadRewardVideoAd() 广告加载完毕并且延时500准备回调");
            adHandler.loaded = true;
            adHandler.listener.onRewardVideoAdLoad(adHandler.rewardAd);
        }
    }
}
