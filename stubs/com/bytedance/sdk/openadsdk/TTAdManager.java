// Stand-in for the ad network SDK: creates ad loaders, answers its version, asks for the storage
// permission that app downloads need and offers to install a downloaded app on exit. No ad server
// is contacted.
package com.bytedance.sdk.openadsdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.bytedance.sdk.openadsdk.downloadnew.core.ExitInstallListener;

public class TTAdManager {
    static final String TAG = "TTAdStandIn";
    private static final String SDK_VERSION = "1.0.0-standin";

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public void requestPermissionIfNecessary(Context context) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (context instanceof Activity
                && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, 1001);
        }
    }

    /**
     * When the download library holds a downloaded app not installed yet, asks whether to install
     * it; either answer then lets the game exit through the listener. Otherwise nothing is shown.
     */
    public boolean tryShowInstallDialogWhenExit(final Context context, final ExitInstallListener listener) {
        final com.ss.android.downloadlib.DownloadLib downloads = com.ss.android.downloadlib.DownloadLib.getInstance(context);
        final com.ss.android.socialbase.downloader.model.DownloadTask task = downloads.pendingInstall();
        if (task == null || !(context instanceof Activity)) {
            Log.i(TAG, "tryShowInstallDialogWhenExit: no pending install");
            return false;
        }
        new AlertDialog.Builder(context).setTitle("退出提示").setMessage("有已下载的应用尚未安装，是否立即安装？")
                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloads.install(context, task);
                        if (listener != null) listener.onExitInstall();
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onExitInstall();
                    }
                }).show();
        return true;
    }
}
