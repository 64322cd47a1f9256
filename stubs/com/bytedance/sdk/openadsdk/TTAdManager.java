// Stand-in for the ad network SDK: creates ad loaders, answers its version and asks for the
// storage permission that app downloads need. No ad server is contacted.
package com.bytedance.sdk.openadsdk;

import android.Manifest;
import android.app.Activity;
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
     * The stand-in never leaves a downloaded app waiting for install, so there is nothing to
     * prompt for and the listener is not called.
     */
    public boolean tryShowInstallDialogWhenExit(Context context, ExitInstallListener listener) {
        Log.i(TAG, "tryShowInstallDialogWhenExit: no pending install");
        return false;
    }
}
