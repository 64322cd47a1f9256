/*
 * Sets each given view to VISIBLE or GONE, skipping null entries; unlike INVISIBLE, GONE also
 * takes the view out of layout.
 */
package com.ss.union.gamecommon.util;

import android.view.View;

/**
 * 显示、隐藏View
 */
public class ViewUtils {

    public static void show(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void hide(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
