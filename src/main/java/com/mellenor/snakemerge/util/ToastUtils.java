/*
 * Shows a short toast using the application context, so no activity is needed.
 */
package com.mellenor.snakemerge.util;

import android.widget.Toast;

import com.mellenor.snakemerge.SMApplication;

public class ToastUtils {
    public static void show(String msg) {
        Toast.makeText(SMApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
