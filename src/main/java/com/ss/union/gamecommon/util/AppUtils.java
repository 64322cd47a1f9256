/*
 * Finds the application context without an init call, and checks whether a package is installed.
 */
package com.ss.union.gamecommon.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用相关工具
 */
public class AppUtils {
    private static Context appContext;

    /**
     * The running application, found through the framework's ActivityThread, so no init call is
     * needed.
     */
    public static synchronized Context getAppContext() {
        // The result is cached only once found, so a failed or null lookup is tried again on the
        // next call, which may still return null.
        if (appContext == null) {
            try {
                // Calls the framework's hidden ActivityThread.currentApplication through
                // reflection; any exception is printed and leaves the cache empty.
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app != null) {
                    appContext = app.getApplicationContext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appContext;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package the package manager cannot
            // see, and that counts as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
