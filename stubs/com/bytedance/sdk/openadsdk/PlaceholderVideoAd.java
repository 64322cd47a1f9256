// Stand-in for the ad network SDK: the common part of the placeholder video ads. Showing one
// opens PlaceholderAdActivity, which plays a short fake video and reports back here.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

abstract class PlaceholderVideoAd {
    /**
     * The ad the placeholder screen is showing; one ad screen at a time.
     */
    static PlaceholderVideoAd showing;

    final AdSlot slot;
    boolean showDownloadBar = true;
    private TTAppDownloadListener downloadListener;

    PlaceholderVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_DOWNLOAD;
    }

    public void setShowDownLoadBar(boolean show) {
        showDownloadBar = show;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
        if (listener != null) {
            listener.onIdle();
        }
    }

    void show(Activity activity) {
        showing = this;
        activity.startActivity(new Intent(activity, PlaceholderAdActivity.class));
    }

    abstract void onShow();

    abstract void onBarClick();

    abstract void onComplete();

    abstract void onSkipped();

    abstract void onClose();

    /**
     * Fakes the download of the advertised app: active at half, then finished.
     */
    void startDownload() {
        final TTAppDownloadListener listener = downloadListener;
        if (listener == null) {
            return;
        }
        final long total = 1024 * 1024;
        final String fileName = "placeholder_" + slot.codeId + ".apk";
        final String appName = "占位应用";
        listener.onDownloadActive(total, total / 2, fileName, appName);
        logDownloadEvent("click_start");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFinished(total, fileName, appName);
                logDownloadEvent("download_finish");
            }
        }, 1000);
    }

    /** Download events go to the logger given with the SDK's init configuration. */
    private void logDownloadEvent(String label) {
        TTDownloadEventLogger logger = TTAdSdk.config == null ? null : TTAdSdk.config.getTTDownloadEventLogger();
        if (logger != null) {
            logger.onEvent(new com.ss.android.downloadlib.model.DownloadEvent(label, 0, slot.codeId.hashCode(), "ad_sdk", null));
        }
    }
}
