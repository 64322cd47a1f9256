/*
 * Operations each ad platform implements for a host activity: init and destroy, load, check
 * readiness and show with a result listener, plus hooks for logging and for load and show events.
 */
package com.talvavia.adbase.api;

import android.app.Activity;

/**
 * 每个广告平台需要实现的接口
 */
public interface AdProvider {
    void onAdInit(Activity activity);

    void onAdDestroy(Activity activity);

    boolean isAdReady(Activity activity);

    void loadAd(Activity activity);

    void showAd(Activity root, boolean needLoadAfterNoAds, Object extra, AdResultListener resultListener);

    void setLog(AdLogger adLogger);

    void setPrepareListener(PrepareListener listener);
}
