package com.talvavia.ad.util;

import android.util.Log;

import com.talvavia.framework.DebugConfig;

public class AdLog {

    public static void i(String tag, String msg) {
        // Logs only while DebugConfig.DEBUG is true. All entries use the log tag talvavia_ad.
        if (DebugConfig.DEBUG) {
            Log.i("talvavia_ad", "talvavia_ad------->" + tag + "----->" + msg);
        }
    }

    public static void video(String tag, String msg) {
        i("videoAD--------------------->" + tag + "--------------", msg);
    }

    public static void inter(String tag, String msg) {
        i("tableAD-------------->" + tag + "--------------", msg);
    }

}
