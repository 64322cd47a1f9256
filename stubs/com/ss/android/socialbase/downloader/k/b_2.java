// Stand-in for the ad SDK's download library: a running download task (URL and target file).
package com.ss.android.socialbase.downloader.k;

import java.io.File;

public class b_2 {
    public final long id;
    public final String url;
    public final File file;

    public b_2(long id, String url, File file) {
        this.id = id;
        this.url = url;
        this.file = file;
    }
}
