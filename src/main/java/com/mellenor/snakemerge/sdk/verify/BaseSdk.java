/*
 * Base for SDKs that receive the game activity's lifecycle: onCreate stores the activity and every
 * other callback does nothing, so subclasses override only what they need and must implement
 * initSDK.
 */
package com.mellenor.snakemerge.sdk.verify;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.mellenor.snakemerge.lifecycle.LifeCycleListener;

/**
 * 接入游戏页生命周期的 SDK 基类：onCreate 记下当前 Activity，onDestroy 后仍可取到
 */
public abstract class BaseSdk implements LifeCycleListener {
    /**
     * Set by onCreate and never cleared, so getActivity keeps returning the last activity even
     * after onDestroy.
     */
    private Activity activity;

    /**
     * Receives the Application, so subclasses can initialise before any activity exists.
     */
    public abstract void initSDK(Application application);

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, so this listener never claims the back press.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
