// Stand-in for the ad SDK's download library: listener a host binds to a download.
package com.ss.android.downloadlib.model;

public interface DownloadStatusListener {
}
