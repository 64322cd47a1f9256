// Stand-in for the ad SDK's download library: host callbacks for an item click and for opening the
// installed app.
package com.ss.android.downloadlib.config;

import android.content.Context;

import com.ss.android.downloadlib.model.AdInfo;
import com.ss.android.downloadlib.model.DownloadModel;
import com.ss.android.downloadlib.model.ItemInfo;

public interface DownloadActionListener {
    void onItemClick(Context context, DownloadModel model, AdInfo adInfo, ItemInfo itemInfo);

    void onOpenApp(Context context, DownloadModel model, AdInfo adInfo, ItemInfo itemInfo, String packageName);
}
