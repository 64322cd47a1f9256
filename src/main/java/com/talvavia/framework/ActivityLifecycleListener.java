/*
 * Host activity callbacks, covering the lifecycle stages plus activity results and permission
 * results, that ActivityLifecycleManager receives and passes on to each registered listener.
 */
package com.talvavia.framework;

import android.app.Activity;
import android.content.Intent;

/**
 * 宿主 Activity 的生命周期回调
 */
public interface ActivityLifecycleListener {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
