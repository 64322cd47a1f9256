/*
 * Receives the download states of an advertised app: in-progress states report total and current
 * bytes, finished reports only the total, and installed reports only names.
 */
package com.ss.union.sdk.ad.callback;

/**
 * 广告应用下载状态回调
 */
public interface AdDownloadCallback {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
