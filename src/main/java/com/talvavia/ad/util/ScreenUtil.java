/*
 * Screen measurement, dp/px conversion and immersive-mode helpers for activities and dialogs.
 * Width and height come from the real display size and are then chosen by the current orientation.
 * The hide methods apply system UI flags once, while the autoHide methods install a listener that
 * reapplies them on each visibility change. The Activity and Dialog overloads just pass on the
 * window's decor view.
 */
package com.talvavia.ad.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import java.lang.reflect.Method;

public class ScreenUtil {

    /**
     * 获取屏幕的宽度 不一定是真实的
     */
    public static int getScreenWidth(Activity act) {
        Point point = getRealScreenSize(act);
        Configuration mConfiguration = act.getResources().getConfiguration(); //获取设置的配置信息
        int orientation = mConfiguration.orientation;

        // In landscape the longer side is the width, otherwise the shorter one. Example: a real
        // size of 1080x2340 gives 2340 in landscape and 1080 in portrait.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return point.x > point.y ? point.x : point.y;
        }
        return point.x > point.y ? point.y : point.x;
    }

    /**
     * 获取屏幕的高度 不一定是真实的
     */
    public static int getScreenHeight(Activity act) {
        Point point = getRealScreenSize(act);

        Configuration mConfiguration = act.getResources().getConfiguration(); //获取设置的配置信息
        int orientation = mConfiguration.orientation;

        // In portrait the longer side is the height, in any other orientation the shorter one.
        // Example: 1080x2340 gives 2340 in portrait and 1080 in landscape.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return point.x > point.y ? point.x : point.y;
        }

        return point.x > point.y ? point.y : point.x;
    }

    /**
     * 获取屏幕的真实尺寸
     */
    public static Point getRealScreenSize(Context context) {
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        Activity activity = ((Activity) context);
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Point point = new Point();
        // getSize fills in a fallback first; the reflective getRealMetrics call below overwrites
        // it with the full display size, and if that lookup or call throws, the getSize value is
        // returned unchanged.
        display.getSize(point);
        try {
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            point.set(dm.widthPixels, dm.heightPixels);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return point;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Activity activity, float dpValue) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 11dp at
        // density 2.625 is 28.875 + 0.5, which gives 29.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dp(Context mContext, float pxValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // The same rounding is used in the other direction: 100px at density 3 is 33.33 + 0.5,
        // which gives 33.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 隐藏栏底部的虚拟按键
     */
    public static void hideBottomUIMenu(Dialog dialog) {
        hideBottomUIMenu(dialog.getWindow().getDecorView());
    }

    /**
     * 隐藏栏底部的虚拟按键
     */
    public static void hideBottomUIMenu(Activity activity) {
        hideBottomUIMenu(activity.getWindow().getDecorView());
    }

    /**
     * 隐藏栏底部的虚拟按键
     */
    public static void hideBottomUIMenu(View view) {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            // lower api
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // From API 19 the sticky immersive flag keeps the bars hidden after a swipe shows them
            // for a moment, and the layout flags lay content out as if the bars were absent. API
            // 12 to 18 get only hide-navigation and fullscreen, and API 11 and lower are left
            // unchanged.
            view.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 监听隐藏栏虚拟按键，自动隐藏
     */
    public static void autoHideBottomUIMenu(Dialog dialog) {
        autoHideBottomUIMenu(dialog.getWindow().getDecorView());
    }

    /**
     * 监听隐藏栏虚拟按键，自动隐藏
     */
    public static void autoHideBottomUIMenu(Activity activity) {
        autoHideBottomUIMenu(activity.getWindow().getDecorView());
    }

    /**
     * 监听隐藏栏虚拟按键，自动隐藏
     */
    public static void autoHideBottomUIMenu(final View view) {

        // Replaces any visibility listener already on the view. The callback ignores the
        // visibility value and reapplies the flags on every change, so bars the user brings back
        // are hidden again.
        view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiOptions;
                //for new api versions.
                if (Build.VERSION.SDK_INT >= 19) {
                    uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                } else {
                    // Below API 19 there is no sticky immersive flag, so low-profile is added to
                    // the hide and layout flags instead.
                    uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }

                view.setSystemUiVisibility(uiOptions);
            }
        });
    }
}
