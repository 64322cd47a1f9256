/*
 * Static helpers that hide or show the soft keyboard through InputMethodManager, and that guess
 * whether it is open from how far the visible window frame ends above the bottom of the decor
 * view. The Context variants cast to Activity, so they need an Activity context.
 */
package com.ss.union.sdk.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Context mContext) {
        // A null context casts to null and is skipped; a context that is not an Activity fails the
        // cast.
        Activity activity = (Activity) mContext;
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Hides only when some view has focus, because that view's window token is what
                // the hide call needs.
                if (imm.isActive() && activity.getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().
                            getWindowToken(), 0);
                }
            }
        }
    }

    public static boolean isSoftShowing(Activity activity) {
        // 获取DecorView的高度
        int screenHeight = activity.getWindow().getDecorView().getHeight();
        // 获取View可见区域的bottom
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // A gap of 400 px or more counts as open. For example, a decor height of 2340 with a
        // visible bottom of 1500 leaves 840, which gives true, while a 126 px navigation bar alone
        // gives false.
        return screenHeight - rect.bottom >= 400;
    }

    public static void showKeyboard(Context mContext) {
        Activity activity = (Activity) mContext;
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // This toggles rather than shows, so calling it while the keyboard is already open
                // may close it; VerifyCodeEditText checks isSoftShowing before calling it.
                imm.toggleSoftInput(
                        InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    //显示键盘
    public static void showKeyboard(View editText) {
        if (editText != null) {
            if (editText.getContext() != null) {
                InputMethodManager imm = (InputMethodManager) editText.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Focus comes first so that showSoftInput targets this view.
                    editText.requestFocus();
                    imm.showSoftInput(editText, 0);
                }
            }
        }
    }

    public static void hideKeyboard(Context mContext, View editText) {
        Activity activity = (Activity) mContext;
        if (activity != null) {
            if (editText != null) {
                InputMethodManager imm = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    if (imm.isActive()) {
                        // Uses the given view's window token, so it does not depend on which view
                        // currently has focus.
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                }
            }
        }
    }
}
