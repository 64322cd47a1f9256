// Stand-in for the ad SDK's download library: a running download task (URL and target file).
package com.ss.android.socialbase.downloader.model;

import java.io.File;

public class DownloadTask {
    public final long id;
    public final String url;
    public final File file;

    public DownloadTask(long id, String url, File file) {
        this.id = id;
        this.url = url;
        this.file = file;
    }
}
