/*
 * Floats an animated GIF banner near the top of an activity's window for three seconds.
 * showSplashAnimation builds it in the private constructor, which inflates and sizes the layout,
 * adds it through the activity's WindowManager, and posts message 1 with a 3000 ms delay.
 * handleMessage then removes the view and nulls the fields. Any exception on either path is logged
 * and also clears the fields.
 */
package com.ss.union.sdk.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ss.union.gamecommon.util.ForegroundChecker;
import com.ss.union.gamecommon.util.ResourceUtils;

import app.log.GameLog;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SplashToast implements Handler.Callback {
    private static final String TAG = "LightGameLog";

    private WindowManager windowManager;
    private View toastView;
    /**
     * Created with this object as its callback on the current thread's Looper, so construction has
     * to run on a thread that has one, normally the main thread.
     */
    private Handler handler;
    private WindowManager.LayoutParams layoutParams;

    @SuppressLint("InflateParams")
    private SplashToast(Activity activity) {
        try {
            windowManager = activity.getWindowManager();

            // Inflated without a parent, so the banner's size is set explicitly below to 294dp by
            // 48dp.
            toastView = LayoutInflater.from(activity).inflate(ResourceUtils.getInstance().getIdentifier("layout", "lg_splash_toast"), null);
            LinearLayout llToast = toastView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_ll_toast"));
            GifImageView gifImageView = (GifImageView) toastView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "gif_view"));
            gifImageView.setImageDrawable(new GifDrawable(activity.getResources(), ResourceUtils.getInstance().getIdentifier("drawable", "lg_splash")));
            RelativeLayout.LayoutParams llToastLayoutParams = new RelativeLayout.LayoutParams(
                    ForegroundChecker.dpToPx(activity, 294),
                    ForegroundChecker.dpToPx(activity, 48));
            llToast.setLayoutParams(llToastLayoutParams);

            setupLayoutParams(activity);
            handler = new Handler(this);
            GameLog.i(TAG, "fun_account 账号", "addView-- mWdm =" + windowManager + " mToastView=" + toastView);
            // The view is added before the close message is queued, so a failure here also skips
            // scheduling the removal.
            windowManager.addView(toastView, layoutParams);
            handler.sendEmptyMessageDelayed(1, 3000);
            GameLog.i(TAG, "fun_account 账号", "send delay message");
        } catch (Exception e) {
            GameLog.i(TAG, "fun_account 账号", "splash occur problem--" + Log.getStackTraceString(e));
            reset();
        }
    }

    private void reset() {
        windowManager = null;
        toastView = null;
        layoutParams = null;
    }


    private void setupLayoutParams(Activity activity) {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = ResourceUtils.getInstance().getIdentifier("style", "SplashToast");
        // Touches pass through to the activity and the banner never takes focus, while the screen
        // stays on as long as the banner is shown.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // With TOP gravity, y moves the banner 48dp down from the top edge.
        layoutParams.y = ForegroundChecker.dpToPx(activity, 48);
    }

    public static void showSplashAnimation(Activity activity) {
        // No reference is kept here; the queued message holds the handler, which holds this object
        // as its callback until the close runs.
        new SplashToast(activity);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            try {
                // The fields are null after a failed build or an earlier removal, so a late close
                // message only logs.
                if (windowManager != null && toastView != null) {
                    GameLog.i(TAG, "fun_account 账号", "receive close message--" + msg.what + " mWdm =" + windowManager + " mToastView=" + toastView);
                    // removeViewImmediate detaches the view before returning, not on a later pass.
                    windowManager.removeViewImmediate(toastView);
                    reset();
                } else {
                    GameLog.i(TAG, "fun_account 账号", "mWdm is null or mToastView is null");
                }
            } catch (Exception e) {
                GameLog.i(TAG, "fun_account 账号", "remove exception--" + Log.getStackTraceString(e));
                reset();
            }

        }
        // Every message is reported as handled.
        return true;
    }
}
