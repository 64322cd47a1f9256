/*
 * Starts the game SDK behind a static flag, so repeat calls do nothing. It builds a config from
 * the given ID, name and debug flag, runs init with the application context, then requests
 * permissions.
 */
package com.mellenor.snakemerge.ad;

import android.app.Application;

public class AdSdkInitializer {
    private static boolean initialized = false;

    public static void doInit(Application application, String appID, String appName, boolean isDebug) {
        if (!initialized) {
            com.ss.union.gamecommon.AppConfig config = new com.ss.union.gamecommon.AppConfig.Builder()
                    .appID(appID)
                    .loginMode(1)
                    .mChannel("jrtt")
                    .showFailToast(false)
                    .appName(appName)
                    .debug(isDebug)
                    .build();
            com.ss.union.game.sdk.GameSdk.init(application.getApplicationContext(), config);
            // 申请权限
            com.ss.union.game.sdk.GameSdk.requestPermissionIfNecessary(application);
            // The flag is set last, so if init throws it stays false and the next call tries
            // again.
            initialized = true;
        }
    }
}
