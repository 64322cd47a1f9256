// Stand-in for the ad SDK's download library: monitor told about failed downloads.
package com.ss.android.downloadlib;

import android.util.Log;

import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadTask;

public class DownloadMonitor {
    public void onDownloadFailed(DownloadTask task, DownloadException exception, int errCode) {
        Log.w("DownloadLib", "download failed: " + (task == null ? null : task.url) + " code " + errCode + " " + exception);
    }
}
