package com.mellenor.snakemerge.advertise;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.bytedance.applog.AppLog;
import com.talvavia.ad.report.AdReporter;
import com.talvavia.framework.DebugConfig;
import com.talvavia.framework.ActivityLifecycleManager;
import com.mellenor.snakemerge.SMApplication;
import com.mellenor.snakemerge.advertise.interstitial.InterstitialConfig;
import com.mellenor.snakemerge.lifecycle.LifeCycleManager;
import com.mellenor.snakemerge.sdk.verify.BaseSdk;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Process-wide singleton that forwards the host activity's lifecycle to the WeAd
 * ActivityLifecycleManager and owns ad setup and teardown.
 */
public class AdSdk extends BaseSdk {
    private boolean adInitialized = false;

    @Override
    public void initSDK(Application application) {
        // 生命周期注册到SDK
        LifeCycleManager.getInstance().registerLifeCycle(this);

        DebugConfig.init(true);

        // 广告框架的事件（如 stop_load）报到统计
        AdReporter.getInstance().setReporter(new AdReporter.Reporter() {
            @Override
            public void report(Context context, String id, HashMap<String, String> param) {
                AppLog.onEventV3(id, new JSONObject(param));
            }
        });

        AdInjector.injectSplash(application);
    }

    // 添加广告
    public void initAD(Activity activity, InterstitialConfig interConfig) {
        // Repeated initAD calls do nothing. The flag is set only after all three steps and is
        // reset in onDestroy, so the next game activity sets ads up again.
        if (!adInitialized) {
            // After onDestroy, follow the new game activity's lifecycle again.
            LifeCycleManager.getInstance().registerLifeCycle(this);
            super.onCreate(activity);
            AdEventRouter.getInstance().initAd(SMApplication.getInstance(), interConfig);
            // WeAd initialization runs before the interstitial and video managers attach to the
            // activity.
            AdHelper.initInterstitial(activity);
            AdHelper.initVideo(activity);
            adInitialized = true;
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        ActivityLifecycleManager.getInstance().onCreate(getActivity());
    }

    @Override
    public void onResume() {
        ActivityLifecycleManager.getInstance().onResume(getActivity());
    }

    @Override
    public void onPause() {
        ActivityLifecycleManager.getInstance().onPause(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityLifecycleManager.getInstance().onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onRestart() {
        ActivityLifecycleManager.getInstance().onRestart(getActivity());
    }

    @Override
    public void onStop() {
        ActivityLifecycleManager.getInstance().onStop(getActivity());
    }

    @Override
    public void onStart() {
        ActivityLifecycleManager.getInstance().onStart(getActivity());
    }

    /**
     * Leaves LifeCycleManager before tearing down the ad managers, which still receive
     * getActivity(). The next initAD joins it again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityLifecycleManager.getInstance().onDestroy(getActivity());
        LifeCycleManager.getInstance().unregisterLifeCycle(this);

        AdHelper.destroyInterstitial(getActivity());
        AdHelper.destroyVideo(getActivity());
        adInitialized = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActivityLifecycleManager.getInstance().onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }

    private static class SingletonHolder {
        private static final AdSdk instance = new AdSdk();
    }

    public static AdSdk getInstance() {
        return SingletonHolder.instance;
    }
}
