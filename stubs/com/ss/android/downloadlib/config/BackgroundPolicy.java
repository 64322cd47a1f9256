// Stand-in for the ad SDK's download library: whether downloads keep running in the background.
package com.ss.android.downloadlib.config;

public interface BackgroundPolicy {
    boolean keepsRunningInBackground(boolean isDownloadTask);
}
