/*
 * Saves an activity's requested orientation before changing it and restores it on release, using
 * weak keys so finished activities drop out.
 */
package com.ss.union.gamecommon.util;

import android.app.Activity;

import java.util.WeakHashMap;

/**
 * 页面打开时设置Activity的屏幕方向，关闭时恢复原来的方向。
 */
public class ActivityWindowHelper {
    /**
     * Weak keys let a finished activity be collected even if release is never called.
     */
    private static final WeakHashMap<Activity, Integer> savedOrientations = new WeakHashMap<>();

    public static void setup(Activity activity, int orientation) {
        if (activity != null) {
            // A second setup before release overwrites the saved value with the orientation set by
            // the first call.
            savedOrientations.put(activity, activity.getRequestedOrientation());
            activity.setRequestedOrientation(orientation);
        }
    }

    public static void release(Activity activity) {
        // Without a saved entry, because setup never ran or release already did, nothing changes.
        Integer orientation = activity == null ? null : savedOrientations.remove(activity);
        if (orientation != null) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
