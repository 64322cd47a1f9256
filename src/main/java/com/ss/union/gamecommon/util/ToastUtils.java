/*
 * Shows short toasts from any thread by posting each one to a Handler on the main looper. Every
 * overload ends in show(context, text, gravity), which drops a null context and empty text.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast工具，可在任意线程调用，在主线程显示。
 */
public class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(Context context, String text) {
        show(context, text, 0);
    }

    public static void showToast(Context context, String text) {
        show(context, text, 0);
    }

    public static void show(Context context, int resId) {
        // Resource id 0 names no resource, so it is skipped.
        if (context != null && resId != 0) {
            show(context, context.getString(resId), 0);
        }
    }

    /**
     * gravity 0 keeps the default position.
     */
    public static void show(Context context, final String text, final int gravity) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Keeps the application context instead of the caller's, so a queued toast does not hold
        // on to an activity.
        final Context appContext = context.getApplicationContext();
        // The toast is posted even when called on the main thread, so it appears after the current
        // message finishes.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(appContext, text, Toast.LENGTH_SHORT);
                if (gravity != 0) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        });
    }
}
