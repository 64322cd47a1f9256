/*
 * Main-thread runnable that shows a loaded splash ad. It adds the ad's view to the activity's
 * window manager as a full-screen layer, then attaches an interaction listener that removes that
 * view on skip or time-over. The provider, the caller's listener and the handler are kept so the
 * interaction listener can reach them. The same handler that ran this task is the one used later
 * for removal.
 */
package com.ss.union.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.TTSplashAd;

class SplashShowTask implements Runnable {

    final ToutiaoAdProvider provider;
    final TTSplashAd splashAd;
    final Activity activity;
    final TTSplashAd.AdInteractionListener listener;
    final Handler handler;

    SplashShowTask(ToutiaoAdProvider provider, TTSplashAd ad, Activity activity, TTSplashAd.AdInteractionListener listener, Handler handler) {
        this.provider = provider;
        this.splashAd = ad;
        this.activity = activity;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        View splashView = splashAd.getSplashView();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // 在主线程中执行 UI 操作
        if (windowManager != null) {
            // When the window manager is null, the view is not added and no interaction listener
            // is set, so the caller gets no interaction events.
            windowManager.addView(splashView, layoutParams);
            // The listener captures this exact window manager and view, because removal has to use
            // the same pair that added it.
            splashAd.setSplashInteractionListener(new SplashInteractionListener(this, windowManager, splashView));
        }
    }
}
