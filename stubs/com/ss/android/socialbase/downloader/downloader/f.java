// Stand-in for the ad SDK's download library: builder of the downloader with its plug-ins.
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import app.download.DownloaderPlugin;

import java.util.ArrayList;
import java.util.List;

public class f {
    public final Context context;
    public final List<DownloaderPlugin> plugins = new ArrayList<>();

    public f(Context context) {
        this.context = context.getApplicationContext();
    }

    public f a(DownloaderPlugin plugin) {
        plugins.add(plugin);
        return this;
    }
}
