// Stand-in for the ad SDK's download library: why a download failed.
package com.ss.android.socialbase.downloader.exception;

public class DownloadException extends Exception {
    public final int errorCode;

    public DownloadException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
