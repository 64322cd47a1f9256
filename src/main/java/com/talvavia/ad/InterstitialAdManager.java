/*
 * Thin interstitial front end of BaseAdManager: each ad operation passes ADType.INTERSTITIAL to
 * the matching generic method, so callers never name the type. WeAd drives its set-up by calling
 * setServerAdConfig, then initApp, then setReportListener.
 */
package com.talvavia.ad;

import android.app.Activity;
import android.app.Application;

import com.talvavia.ad.config.KeyValue;
import com.talvavia.ad.listener.AdEventListener;
import com.talvavia.ad.listener.BaseAdManager;
import com.talvavia.ad.listener.ShowCallback;
import com.talvavia.ad.util.AdLog;
import com.talvavia.adbase.BaseAd;
import com.talvavia.adbase.config.AdInitConfig;

import java.util.ArrayList;

/**
 * Singleton for interstitial ads, the twin of VideoAdManager for ADType.INTERSTITIAL.
 */
public class InterstitialAdManager extends BaseAdManager<BaseAd> {
    /**
     * The holder class is loaded on the first getInstance call, so the single instance is built
     * lazily, and the JVM runs that creation once even with concurrent callers.
     */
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
        loadAd(ADType.INTERSTITIAL, activity);
    }

    public boolean checkAdReady(Activity activity) {
        return isAdReady(ADType.INTERSTITIAL, activity);
    }

    public void showInterstitial(Activity activity, ShowCallback showCallback) {
        showAd(ADType.INTERSTITIAL, activity, false, showCallback);
    }

    /**
     * These overrides route BaseAdManager's logging to AdLog.inter; the one-argument form uses the
     * fixed tag InterstitialManager.
     */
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
}
