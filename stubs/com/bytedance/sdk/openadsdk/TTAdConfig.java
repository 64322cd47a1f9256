// Stand-in for the ad network SDK: its configuration, here only the download event logger.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private TTDownloadEventLogger downloadEventLogger;

    public void setTTDownloadEventLogger(TTDownloadEventLogger logger) {
        this.downloadEventLogger = logger;
    }

    TTDownloadEventLogger getTTDownloadEventLogger() {
        return downloadEventLogger;
    }
}
