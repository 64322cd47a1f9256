// Stand-in for the ad SDK's download library: why a download failed.
package com.ss.android.socialbase.downloader.g;

public class b_2 extends Exception {
    public final int errorCode;

    public b_2(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
