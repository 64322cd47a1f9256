/*
 * Loads the SDK's strategy splash ad with a 3000 ms timeout and keeps the loaded TTSplashAd, then
 * tells the splash screen to refresh; showAd passes that ad to the SDK and uses it up. Loading
 * happens only in onAdInit, and both loadAd and the overload that takes a parent view go through
 * it. Strategy triggers, errors and timeouts all fail the display with their message; success is
 * reported when the ad shows, and skipping or running out the timer reports a close.
 */
package com.mellenor.snakemerge.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.sdk.ad.callback.SplashAdListener;
import com.talvavia.ad.util.ScreenUtil;
import com.talvavia.adbase.BaseSplashAd;
import com.talvavia.adbase.api.AdResultListener;
import com.talvavia.adbase.config.AdInitConfig;
import com.talvavia.adbase.model.AdData;

/**
 * 开屏广告：SDK 的策略开屏广告。加载成功后通知闪屏界面刷新，展示由 SDK 盖在界面上，跳过或播完即关闭
 */
public class SplashAdProvider extends BaseSplashAd<AdConfig> {
    /**
     * Timeout in milliseconds, passed to loadStrategySplashAd.
     */
    private static final int LOAD_TIMEOUT = 3000;
    private final String appName;
    private TTSplashAd splashAd;

    public SplashAdProvider(AdConfig config) {
        super(config);
        // Copied once at construction; initApp hands this copy to the SDK initializer.
        appName = config.appName;
    }

    @Override
    public void initApp(Application application, AdInitConfig config) {
        super.initApp(application, config);
        AdSdkInitializer.doInit(application, getConfig().adKey, appName, getConfig().isDebug);
    }

    @Override
    public void onAdInit(Activity activity, ViewGroup parent) {
        onAdInit(activity);
    }

    @Override
    public void onAdInit(Activity activity) {
        // Reported at the start of every load, including each loadAd call, since loading is routed
        // here.
        onRequest();
        AdSlot slot = new AdSlot.Builder().setCodeId(getConfig().adPos)
                .setImageAcceptedSize(ScreenUtil.getScreenWidth(activity), ScreenUtil.getScreenHeight(activity))
                .build();
        GameSdk.getAdManager().loadStrategySplashAd(activity, slot, LOAD_TIMEOUT, new SplashAdListener() {
            @Override
            public void triggerSplashStrategy(int code, String message) {
                // A strategy trigger is handled the same way as an error: the display fails with
                // the SDK's message.
                displayFail(message);
            }

            @Override
            public void onError(int code, String message) {
                displayFail(message);
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                splashAd = ad;
                // Without a splashListener the ad is only stored and waits for showAd.
                if (splashListener != null) {
                    // An empty AdData is sent; the splash screen learns only that an ad is loaded.
                    splashListener.refreshSplashUI(new AdData());
                }
            }

            @Override
            public void onTimeout() {
                displayFail("time out");
            }
        });
    }

    @Override
    public boolean isAdReady(Activity activity) {
        return splashAd != null;
    }

    @Override
    public void loadAd(Activity activity) {
        onAdInit(activity);
    }

    @Override
    public void showAd(Activity activity, boolean autoRetry, Object extra, AdResultListener resultListener) {
        super.showAd(activity, autoRetry, extra, resultListener);
        // With no loaded ad the show fails at once and no new load is started.
        if (splashAd == null) {
            displayFail("no ad");
            return;
        }
        GameSdk.getAdManager().showSplashAd(activity, splashAd, new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                onClick();
            }

            @Override
            public void onAdShow(View view, int type) {
                onShow();
                // Success is reported when the ad appears, unlike the interstitial slot, which
                // waits for close.
                displaySuccess();
            }

            @Override
            public void onAdSkip() {
                onClose();
            }

            @Override
            public void onAdTimeOver() {
                onClose();
            }
        });
        // Cleared after handing the ad to the SDK, so a second showAd without a new load fails
        // with "no ad".
        splashAd = null;
    }

    @Override
    public void onAdDestroy(Activity activity) {
        splashAd = null;
    }

    @Override
    public boolean checkConfirmDialog(Context context) {
        // Always false, so no confirm dialog is shown for this slot.
        return false;
    }

    @Override
    public void setExposure(View parent) {
    }

    @Override
    public void setClick(View ad) {
    }
}
