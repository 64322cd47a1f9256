// Stand-in for the video editing SDK: global init with a work directory; effect models are never out of date here.
package com.ss.android.vesdk;

import android.content.Context;
import android.util.Log;

public class VESdk {
    private static String workDir;

    public static void init(Context context, String dir) {
        workDir = dir;
        Log.i("VESdk", "init workDir:" + dir);
    }

    public static boolean needUpdateEffectModelFiles() {
        return false;
    }

    public static void updateEffectModelFiles() {
        Log.i("VESdk", "updateEffectModelFiles workDir:" + workDir);
    }
}
