// Stand-in for the ad SDK's download library: the host's runtime permission handler.
package com.ss.android.downloadlib.config;

import android.app.Activity;
import android.content.Context;

public interface PermissionHandler {
    boolean hasPermission(Context context, String permission);

    void requestPermission(Activity activity, String[] permissions, PermissionListener listener);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
