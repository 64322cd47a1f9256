/*
 * Full-screen video ad: callers set an interaction callback and the download-bar flag, then show
 * the ad in an activity, optionally with an SDK scene and scene value.
 */
package com.ss.union.sdk.ad.type;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdConstant;

/**
 * 全屏视频广告
 */
public interface FullScreenVideoAd extends LGBaseAd {

    void setInteractionCallback(FullScreenInteractionCallback callback);

    void setShowDownLoadBar(boolean show);

    void showFullScreenVideoAd(Activity activity);

    void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesValue);

    /**
     * Reports show, download-bar click, close, completion and skip of the video.
     */
    interface FullScreenInteractionCallback {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
