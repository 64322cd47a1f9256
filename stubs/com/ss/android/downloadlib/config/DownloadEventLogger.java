// Stand-in for the ad SDK's download library: receiver of the library's download events.
package com.ss.android.downloadlib.config;

import com.ss.android.downloadlib.model.DownloadEvent;

public interface DownloadEventLogger {
    void onV3Event(DownloadEvent event);

    void onEvent(DownloadEvent event);
}
