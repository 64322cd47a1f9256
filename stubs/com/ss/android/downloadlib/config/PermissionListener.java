// Stand-in for the ad SDK's download library: result of a permission request.
package com.ss.android.downloadlib.config;

public interface PermissionListener {
    void onGranted();

    void onDenied(String permission);
}
