// Stand-in for the ad SDK's download library: builder of the downloader with its plug-ins.
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import app.download.DownloaderPlugin;

import java.util.ArrayList;
import java.util.List;

public class DownloaderBuilder {
    public final Context context;
    public final List<DownloaderPlugin> plugins = new ArrayList<>();

    public DownloaderBuilder(Context context) {
        this.context = context.getApplicationContext();
    }

    public DownloaderBuilder addPlugin(DownloaderPlugin plugin) {
        plugins.add(plugin);
        return this;
    }
}
