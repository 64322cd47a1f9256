// Stand-in for the ad network SDK: receiver of the download library's events.
package com.bytedance.sdk.openadsdk;

public interface TTDownloadEventLogger {
    boolean shouldFilterOpenSdkLog();

    void onV3Event(com.ss.android.downloadlib.model.DownloadEvent event);

    void onEvent(com.ss.android.downloadlib.model.DownloadEvent event);
}
