/*
 * Wraps a TTFullScreenVideoAd behind the FullScreenVideoAd interface, forwarding calls to it and
 * relaying its download and interaction events to the caller's callbacks. Each show call, and the
 * show and close interaction events, also reports an event through AdEventLogger tagged "full".
 * When the wrapped ad is null, getInteractionType returns UNKNOWN and the two callback setters do
 * nothing.
 */
package com.ss.union.sdk.ad.adapter;

import android.app.Activity;
import android.support.annotation.MainThread;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.sdk.ad.callback.AdDownloadCallback;
import com.ss.union.sdk.ad.type.FullScreenVideoAd;
import com.ss.union.sdk.ad.type.LGBaseAd;

import app.log.GameLog;

public class FullScreenVideoAdAdapter implements FullScreenVideoAd {

    /**
     * The wrapped ad, set once by the constructor; no method here reassigns it.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;

    /**
     * Package-private, so only code in this package can create the adapter.
     */
    FullScreenVideoAdAdapter(TTFullScreenVideoAd fullScreenVideoAd) {
        this.fullScreenVideoAd = fullScreenVideoAd;
    }

    @Override
    public LGBaseAd.InteractionType getInteractionType() {
        // A null ad gives UNKNOWN without calling the mapper; otherwise the SDK's raw interaction
        // type goes through InteractionType.getType.
        return fullScreenVideoAd == null ? LGBaseAd.InteractionType.UNKNOWN :
                LGBaseAd.InteractionType.getType(fullScreenVideoAd.getInteractionType());
    }

    @Override
    public void setDownloadCallback(final AdDownloadCallback callback) {
        // Returning early never calls setDownloadListener, so whatever listener the ad already had
        // stays in place.
        if (fullScreenVideoAd == null || callback == null) return;
        // Every method forwards its arguments unchanged and in the same order, so byte counts and
        // names are exactly what the SDK reports.
        fullScreenVideoAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                callback.onIdle();
            }

            @Override
            public void onDownloadActive(long l, long l1, String s, String s1) {
                callback.onDownloadActive(l, l1, s, s1);
            }

            @Override
            public void onDownloadPaused(long l, long l1, String s, String s1) {
                callback.onDownloadPaused(l, l1, s, s1);
            }

            @Override
            public void onDownloadFailed(long l, long l1, String s, String s1) {
                callback.onDownloadFailed(l, l1, s, s1);
            }

            @Override
            public void onDownloadFinished(long l, String s, String s1) {
                callback.onDownloadFinished(l, s, s1);
            }

            @Override
            public void onInstalled(String s, String s1) {
                callback.onInstalled(s, s1);
            }
        });
    }

    @Override
    public void setInteractionCallback(final FullScreenInteractionCallback callback) {
        if (fullScreenVideoAd != null) {
            // Each SDK event is passed to the caller's callback, and only show and close are also
            // logged.
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    // The caller's callback runs first, so the "ad_show_callback" event is logged
                    // only after it returns normally.
                    callback.onAdShow();
                    // sdk统计
                    AdEventLogger.onEvent("ad_show_callback", null, "full", 1);
                }

                @Override
                public void onAdVideoBarClick() {
                    callback.onAdVideoBarClick();
                }

                @Override
                public void onAdClose() {
                    callback.onAdClose();
                    // sdk统计 广告关闭
                    AdEventLogger.onEvent("ad_close", null, "full", -1);
                }

                @Override
                public void onVideoComplete() {
                    callback.onVideoComplete();
                }

                @Override
                public void onSkippedVideo() {
                    callback.onSkippedVideo();
                }
            });
        }
    }

    @Override
    public void setShowDownLoadBar(boolean b) {
        fullScreenVideoAd.setShowDownLoadBar(b);
    }

    @Override
    @MainThread
    public void showFullScreenVideoAd(Activity activity) {
        // Writes a fixed tag and message to GameLog before the ad is shown.
        GameLog.i("LightGameLog", "fun_ad \u7f51\u76df\u5e7f\u544a", "showFullScreenVideoAd()");
        fullScreenVideoAd.showFullScreenVideoAd(activity);
        // 统计
        AdEventLogger.onEvent("ad_show", null, "full", -1);
    }

    @Override
    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String s) {
        GameLog.i("LightGameLog", "fun_ad \u7f51\u76df\u5e7f\u544a", "showFullScreenVideoAd()");
        fullScreenVideoAd.showFullScreenVideoAd(activity, scenes, s);
        // 统计
        AdEventLogger.onEvent("ad_show", null, "full", -1);
    }
}
