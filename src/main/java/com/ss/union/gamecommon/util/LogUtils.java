/*
 * Wraps android.util.Log. Verbose and debug output pass through isDebug, which reads the app's
 * debuggable flag once and caches it, while info, warn and error always log. Several names are
 * plain aliases that forward to the same call.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * SDK日志工具。调试级别日志只在应用可调试(debuggable)时输出。
 */
public class LogUtils {
    /**
     * Stays null until an application context is available, then caches the debuggable flag for
     * the rest of the process.
     */
    private static Boolean debug;

    public static boolean isDebug() {
        if (debug == null) {
            Context context = AppUtils.getAppContext();
            if (context == null) {
                // Returning false without caching lets a later call try again once the context is
                // set, so debug lines sent before then are dropped.
                return false;
            }
            debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        return debug;
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    public static boolean isEnabled() {
        return isDebug();
    }

    public static void verbose(String tag, String msg) {
        if (isDebug()) {
            // String.valueOf turns a null message into the text null.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void logException(String tag, String msg) {
        e(tag, msg);
    }
}
