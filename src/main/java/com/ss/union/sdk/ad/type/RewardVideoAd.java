/*
 * Reward video ad: set the callback and the download-bar flag, then show the ad in an activity,
 * optionally with an SDK scene and scene value.
 */
package com.ss.union.sdk.ad.type;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdConstant;

/**
 * 激励视频广告
 */
public interface RewardVideoAd extends LGBaseAd {

    void setInteractionCallback(RewardVideoInteractionCallback callback);

    void setShowDownLoadBar(boolean show);

    void showRewardVideoAd(Activity activity);

    void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesValue);

    interface RewardVideoInteractionCallback {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        /**
         * Reports whether the reward was verified, together with the reward's amount and name.
         */
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
