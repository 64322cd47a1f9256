/*
 * Runs runnables on the main thread from any thread, either as soon as possible or after a delay
 * in milliseconds.
 */
package com.mellenor.snakemerge.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 切到主线程执行
 */
public class MainThread {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelay(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
