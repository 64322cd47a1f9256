// Stand-in for the ad SDK's download library: switch set when the ad SDK takes part in downloads.
package com.ss.android.downloadlib.config;

public interface AdSdkSwitch {
    boolean isEnabled();
}
