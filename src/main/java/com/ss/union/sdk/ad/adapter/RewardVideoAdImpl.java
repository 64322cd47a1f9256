/*
 * Wraps a platform reward video ad behind the SDK's RewardVideoAd type. Each setter and callback
 * forwards straight to the wrapped ad or to the caller's callback. Some steps also record an
 * analytics event through AdEventLogger. Download listener events are forwarded without logging.
 * Interaction and show events are logged only after the caller's callback or the show call
 * returns.
 */
package com.ss.union.sdk.ad.adapter;

import android.app.Activity;
import android.support.annotation.MainThread;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.sdk.ad.callback.AdDownloadCallback;
import com.ss.union.sdk.ad.type.LGBaseAd;
import com.ss.union.sdk.ad.type.RewardVideoAd;

import app.log.GameLog;

public class RewardVideoAdImpl implements RewardVideoAd {
    private TTRewardVideoAd rewardVideoAd;

    /**
     * Package-private, so only code in the adapter package can wrap a loaded ad.
     */
    RewardVideoAdImpl(TTRewardVideoAd rewardVideoAd) {
        this.rewardVideoAd = rewardVideoAd;
    }

    @Override
    public LGBaseAd.InteractionType getInteractionType() {
        // A null wrapped ad maps to UNKNOWN; otherwise the platform's interaction code is
        // converted by InteractionType.getType.
        return rewardVideoAd == null ? LGBaseAd.InteractionType.UNKNOWN : LGBaseAd.InteractionType.getType(rewardVideoAd.getInteractionType());
    }

    @Override
    public void setDownloadCallback(final AdDownloadCallback callback) {
        // With no ad or no callback, no download listener is registered at all, and any listener
        // set earlier stays in place.
        if (rewardVideoAd == null || callback == null) {
            return;
        }
        rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                callback.onIdle();
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                callback.onDownloadActive(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                callback.onDownloadPaused(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                callback.onDownloadFailed(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                callback.onDownloadFinished(totalBytes, fileName, appName);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                callback.onInstalled(fileName, appName);
            }
        });
    }

    @Override
    public void setInteractionCallback(final RewardVideoInteractionCallback callback) {
        // Unlike setDownloadCallback, this has no null guard, so it expects both the wrapped ad
        // and the callback to be non-null.
        rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                callback.onAdShow();
                // The caller's callback runs first, so if it throws, this event is never logged.
                AdEventLogger.onEvent("ad_show_callback", null, "reward", 1);
            }

            @Override
            public void onAdVideoBarClick() {
                callback.onAdVideoBarClick();
            }

            @Override
            public void onAdClose() {
                callback.onAdClose();
                // Logs the close with -1 as the last argument, the same value the show methods
                // use.
                AdEventLogger.onEvent("ad_close", null, "reward", -1);
            }

            @Override
            public void onVideoComplete() {
                callback.onVideoComplete();
            }

            @Override
            public void onVideoError() {
                callback.onVideoError();
                // Playback failure logs the same event name as a successful show; only the last
                // argument differs, 0 here against 1 in onAdShow.
                AdEventLogger.onEvent("ad_show_callback", null, "reward", 0);
            }

            @Override
            public void onRewardVerify(boolean isVerify, int retValue, String retMsg) {
                callback.onRewardVerify(isVerify, retValue, retMsg);
            }

            @Override
            public void onSkippedVideo() {
                callback.onSkippedVideo();
            }
        });

    }

    @Override
    public void setShowDownLoadBar(boolean show) {
        // Forwards the flag without checking the wrapped ad, so it expects a non-null ad.
        rewardVideoAd.setShowDownLoadBar(show);
    }

    @Override
    @MainThread
    public void showRewardVideoAd(Activity activity) {
        GameLog.i("LightGameLog", "fun_ad 网盟广告", "showRewardVideoAd()");
        rewardVideoAd.showRewardVideoAd(activity);
        // The "ad_show" event is logged after the platform show call returns; it is separate from
        // the "ad_show_callback" events logged from the interaction listener.
        AdEventLogger.onEvent("ad_show", null, "reward", -1);
    }

    /**
     * This overload also passes a scene and scene value to the platform call, and logs the same
     * "ad_show" event as the one-argument version.
     */
    @Override
    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesValue) {
        GameLog.i("LightGameLog", "fun_ad 网盟广告", "showRewardVideoAd()");
        rewardVideoAd.showRewardVideoAd(activity, scenes, scenesValue);
        AdEventLogger.onEvent("ad_show", null, "reward", -1);
    }
}
