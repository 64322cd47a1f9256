/*
 * Checks the request, derives a stable id from the URL, then binds and reports the download
 * through AdDownloadManager.
 */
package lib.core.base.module.web.jsbridge.download;

import android.content.Context;
import android.text.TextUtils;

import app.download.AdDownloadManager;

/**
 * 网页发起的应用下载，交给下载管理器执行
 */
public class AppDownloader {

    /**
     * @param needOnBackground 应用退到后台时是否继续下载
     */
    public static void download(String url, String appName, Context context, boolean needOnBackground) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // 同一地址使用同一个下载id，重复点击不会重复下载
        long downloadId = url.hashCode() & 0x7fffffffL;
        // Called for its effect, with the result dropped, so that an instance exists before
        // getInitializedInstance is read.
        AdDownloadManager.getInstance(context);
        AdDownloadManager manager = AdDownloadManager.getInitializedInstance();
        manager.setPauseOnBackground(context, needOnBackground);
        manager.bindDownload(context, downloadId, url, null, appName, null, null);
        manager.reportDownload(downloadId, 0, 0, 0, "web_page", null);
    }
}
