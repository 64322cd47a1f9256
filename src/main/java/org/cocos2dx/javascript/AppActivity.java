/*
 * Game activity hosting the Cocos2d-x engine. Each callback runs the framework's own handling
 * first and then forwards to LifeCycleManager. Back presses are the exception: the manager is
 * asked first and may consume the press. The activity keeps itself in a static field so other code
 * can reach the current activity and context.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.mellenor.snakemerge.bridge.handler.NotificationHandler;
import com.mellenor.snakemerge.lifecycle.LifeCycleManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏页：承载游戏引擎，并把生命周期转给 LifeCycleManager
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate after super.onCreate, so it is null until the first activity is created and
     * then points to the latest one created.
     */
    private static AppActivity instance;

    public static Activity getActivity() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        LifeCycleManager.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifeCycleManager.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LifeCycleManager.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifeCycleManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LifeCycleManager.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LifeCycleManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LifeCycleManager.getInstance().onDestroy();
        // isFinishing separates a real exit from the system rebuilding the activity, so reminders
        // are only scheduled when the game is left.
        if (isFinishing()) {
            // 退出游戏时定好 3 天、7 天的提醒
            NotificationHandler.notifyExitGameAlarm();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LifeCycleManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LifeCycleManager.getInstance().onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // A true return means the manager handled the press, so the default handling, which would
        // close the activity, is skipped.
        if (!LifeCycleManager.getInstance().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only for changes the activity declares it handles, and in that case
        // the activity is not recreated.
        LifeCycleManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the manager add its own entries to the bundle after the framework's state is
        // written.
        LifeCycleManager.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LifeCycleManager.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LifeCycleManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
