// Stand-in for the ad SDK's download library: supplies the download settings JSON.
package com.ss.android.downloadlib.config;

import org.json.JSONObject;

public interface DownloadSettingsProvider {
    JSONObject get();
}
