package com.talvavia.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.talvavia.ad.config.KeyValue;
import com.talvavia.ad.listener.AdEventListener;
import com.talvavia.ad.listener.BaseAdManager;
import com.talvavia.ad.listener.ShowCallback;
import com.talvavia.ad.util.AdLog;
import com.talvavia.adbase.BaseAd;
import com.talvavia.adbase.config.AdInitConfig;
import com.talvavia.framework.ActivityLifecycleListener;
import com.talvavia.framework.ActivityLifecycleManager;

import java.util.ArrayList;

/**
 * Singleton for interstitial ads, the twin of VideoAdManager for ADType.INTERSTITIAL.
 */
public class InterstitialAdManager extends BaseAdManager<BaseAd> implements ActivityLifecycleListener {
    private static class InterstitialInstanceHolder {
        private static final InterstitialAdManager instance = new InterstitialAdManager();
    }

    public static InterstitialAdManager getInstance() {
        return InterstitialInstanceHolder.instance;
    }

    public void initApp(Application application, AdInitConfig adInitConfig) {
        initAds(ADType.INTERSTITIAL, application, adInitConfig);
    }

    public void setServerAdConfig(ArrayList<KeyValue<Integer>> adConfigList) {
        injectServerAds(ADType.INTERSTITIAL, adConfigList);
    }

    public void onAdInit(Activity activity) {
        onAdInit(ADType.INTERSTITIAL, activity);
    }

    public void onAdDestroy(Activity activity) {
        onAdDestroy(ADType.INTERSTITIAL, activity);
    }

    public void loadAd(Activity activity) {
        loadAd2(ADType.INTERSTITIAL, activity);
    }

    public boolean checkAdReady(Activity activity) {
        return isAdReady(ADType.INTERSTITIAL, activity);
    }

    public void showInterstitial(Activity activity, ShowCallback showCallback) {
        showAd(ADType.INTERSTITIAL, activity, false, showCallback);
    }

    @Override
    public void log(String message) {
        AdLog.inter("InterstitialManager", message);
    }

    @Override
    public void log(String tag, String message) {
        AdLog.inter(tag, message);
    }

    public void setReportListener(AdEventListener adEventListener) {
        setReportListener(ADType.INTERSTITIAL, adEventListener);
    }

    public void registerActivityLifeCycle() {
        ActivityLifecycleManager.getInstance().registerLifeCycle(this);
    }

    public void unregisterActivityLifeCycle() {
        ActivityLifecycleManager.getInstance().unregisterLifCycle(this);
    }

    /**
     * 生命周期只在广告开启时转给各插屏广告
     */
    private ArrayList<BaseAd> lifecycleAds() {
        return isAdOpen() ? useAdType(ADType.INTERSTITIAL) : new ArrayList<BaseAd>();
    }

    @Override
    public void onCreate(Activity activity) {
        for (BaseAd ad : lifecycleAds()) ad.onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        for (BaseAd ad : lifecycleAds()) ad.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        for (BaseAd ad : lifecycleAds()) ad.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        for (BaseAd ad : lifecycleAds()) ad.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        for (BaseAd ad : lifecycleAds()) ad.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        for (BaseAd ad : lifecycleAds()) ad.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        for (BaseAd ad : lifecycleAds()) ad.onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (BaseAd ad : lifecycleAds()) ad.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (BaseAd ad : lifecycleAds()) ad.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
