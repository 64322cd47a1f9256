/*
 * Adapts the ad SDK's reward video load callbacks to the caller's listener so that the wrapped ad
 * reaches it once. A load wraps the SDK ad, logs a 1 result and schedules a delivery 500 ms later
 * on the main looper. A cache-complete callback posts an immediate delivery if the ad is wrapped
 * and not yet delivered. The two tasks share the volatile loaded flag and the handler, which the
 * cached task empties.
 */
package com.ss.union.sdk.ad.adapter;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.sdk.ad.AdLoader;

import app.log.GameLog;

class RewardVideoAdHandler implements TTAdNative.RewardVideoAdListener {
    final ToutiaoAdProvider provider;
    final AdLoader.RewardVideoAdListener listener;
    RewardVideoAdImpl rewardAd;
    final String codeId;
    Handler handler;
    /**
     * Written only by the two delivery tasks; false until one of them calls the listener.
     */
    volatile boolean loaded;

    RewardVideoAdHandler(ToutiaoAdProvider provider, AdLoader.RewardVideoAdListener listener, String codeId) {
        this.provider = provider;
        this.listener = listener;
        this.codeId = codeId;
        loaded = false;
        handler = new Handler(Looper.getMainLooper());
    }
    @Override
    public void onError(int i, String s) {
        listener.onError(i, s);
        AdEventLogger.onEvent("ad_load_callback", codeId, "reward", 0);
    }
    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
        GameLog.i("LightGameLog", "fun_ad \u7f51\u76df\u5e7f\u544a", "loadRewardVideoAd() AdLoaded");
        // A cached callback arriving before this assignment finds rewardAd null and posts nothing,
        // leaving delivery to the delayed task.
        rewardAd = new RewardVideoAdImpl(ttRewardVideoAd); //封装加载成功的广告对象
        AdEventLogger.onEvent("ad_load_callback", codeId, "reward", 1);
        //延时500ms再回调
        handler.postDelayed(new RewardLoadDelayTask(this), 500);

    }
    @Override
    public void onRewardVideoCached() {
        GameLog.i("LightGameLog", "fun_ad \u7f51\u76df\u5e7f\u544a", "loadRewardVideoAd() Cached");
        //缓存完成且尚未回调时立即回调
        if (rewardAd != null && !loaded) {
            handler.post(new RewardCachedTask(this));
        }
    }
}
