/*
 * Shows one oval floating view over an activity by adding it to the window's decor view, and
 * removes it again. A static weak reference holds the current view. create removes the previous
 * view through destroy first, and the reference alone does not keep the view or its activity
 * alive. Removal is posted to the view's own message queue, which is why destroy can be called
 * from any thread.
 */
package com.ss.union.gamecommon.floatUtil;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * 悬浮在游戏界面上层的组件，同一时间只有一个
 */
public class FloatViewManager {
    /**
     * Null before any create and after destroy; it can also read null once the view has been
     * collected.
     */
    private static WeakReference<View> floatViewRef;

    /**
     * 在 activity 界面右侧居中显示指定宽高（像素）的悬浮组件，需在主线程调用
     */
    public static void create(Activity activity, int width, int height) {
        // Clears any earlier view first, so only one reference is held; that view's removal is
        // posted, so it happens after this call returns.
        destroy();
        View floatView = new View(activity);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xCC2D7DF6);
        floatView.setBackground(background);
        // The parameters are FrameLayout's because the decor view is a FrameLayout; END gravity
        // places the view at the right edge in left-to-right layouts.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.END | Gravity.CENTER_VERTICAL);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(floatView, params);
        floatViewRef = new WeakReference<>(floatView);
    }

    /**
     * 移除悬浮组件，可在任意线程调用
     */
    public static void destroy() {
        final View floatView = floatViewRef == null ? null : floatViewRef.get();
        // Cleared before posting, so a second destroy call does not post a second removal.
        floatViewRef = null;
        if (floatView != null) {
            floatView.post(new Runnable() {
                @Override
                public void run() {
                    // The parent is checked when the runnable runs, because the view may have been
                    // detached between posting and running.
                    if (floatView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) floatView.getParent()).removeView(floatView);
                    }
                }
            });
        }
    }
}
