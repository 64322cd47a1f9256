// Stand-in for the ad SDK's download library: monitor told about failed downloads.
package com.ss.android.downloadlib;

import android.util.Log;

public class a_2 {
    public void a(com.ss.android.socialbase.downloader.k.b_2 task, com.ss.android.socialbase.downloader.g.b_2 exception, int errCode) {
        Log.w("DownloadLib", "download failed: " + (task == null ? null : task.url) + " code " + errCode + " " + exception);
    }
}
