// Stand-in for the ad SDK's download library: asks the host whether the app is in the background.
package com.ss.android.downloadlib.config;

public interface AppStatusChecker {
    boolean isAppInBackground();
}
