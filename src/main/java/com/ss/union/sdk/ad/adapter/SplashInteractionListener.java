/*
 * Forwards splash ad interaction events to the caller's listener held by the show task. On skip or
 * time-over it first posts removal of the splash view from the window manager, then notifies the
 * caller.
 */
package com.ss.union.sdk.ad.adapter;

import android.view.View;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.TTSplashAd;

class SplashInteractionListener implements TTSplashAd.AdInteractionListener {
    final SplashShowTask showTask;
    final WindowManager windowManager;
    final View splashView;

    SplashInteractionListener(SplashShowTask task, WindowManager manager, View view) {
        this.showTask = task;
        this.windowManager = manager;
        this.splashView = view;
    }
    @Override
    public void onAdClicked(View view, int i) {
        showTask.listener.onAdClicked(view, i);
    }
    @Override
    public void onAdShow(View view, int i) {
        showTask.listener.onAdShow(view, i);
    }
    @Override
    public void onAdSkip() {
        // 在主线程中执行 UI 操作
        showTask.provider.removeSplashView(showTask.handler, windowManager, splashView);
        // Removal is only posted to the handler here, so the caller's callback runs before the
        // view is actually removed.
        showTask.listener.onAdSkip();
    }
    @Override
    public void onAdTimeOver() {
        // 在主线程中执行 UI 操作
        showTask.provider.removeSplashView(showTask.handler, windowManager, splashView);
        showTask.listener.onAdTimeOver();
    }
}
