// Stand-in for the ad SDK's download library: a download model (what to fetch and how to name it).
package com.ss.android.downloadlib.model;

public abstract class DownloadModel {
    public long id;
    public String url;
    public String packageName;
    public String name;
    public String extra;
    public long extValue;

    public String getDownloadUrl() {
        return url;
    }
}
