/*
 * Wraps the SDK's full-screen video ad as the interstitial slot of the BaseAd framework. initApp
 * initialises the SDK, onAdInit builds one reusable load request for an activity, loadAd fills a
 * single cached ad, and showAd uses it up. loadAd builds the request itself when adLoader is null,
 * so after onAdDestroy the next load rebuilds it for the current activity. The show counts as
 * successful only when the ad is closed.
 */
package com.mellenor.snakemerge.ad;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.sdk.ad.AdLoader;
import com.ss.union.sdk.ad.dto.FullScreenVideoAdDTO;
import com.ss.union.sdk.ad.dto.LGBaseConfigAdDTO;
import com.ss.union.sdk.ad.type.FullScreenVideoAd;
import com.talvavia.ad.AdManager;
import com.talvavia.ad.util.ScreenUtil;
import com.talvavia.adbase.BaseAd;
import com.talvavia.adbase.api.AdResultListener;
import com.talvavia.adbase.config.AdInitConfig;

/**
 * 插屏广告位：SDK 的全屏视频广告。同激励视频，最多持有一个已加载的广告，展示即用掉；关闭算展示成功
 */
public class InterstitialAdProvider extends BaseAd<AdConfig> {
    /**
     * Null until onAdInit runs and again after onAdDestroy; loadAd checks it to decide whether the
     * request must be rebuilt first.
     */
    private AdLoader adLoader;
    /**
     * Built once per init and reused for every load, so the activity, slot id and sizes it holds
     * stay fixed until onAdDestroy.
     */
    private FullScreenVideoAdDTO adRequest;
    /**
     * The one loaded ad not yet shown; null means nothing is ready.
     */
    private FullScreenVideoAd fullScreenVideoAd;

    public InterstitialAdProvider(AdConfig config) {
        super(config);
    }

    @Override
    public void initApp(Application application, AdInitConfig config) {
        super.initApp(application, config);
        AdSdkInitializer.doInit(application, getConfig().adKey, getConfig().appName, getConfig().isDebug);
    }

    @Override
    public void onAdInit(Activity activity) {
        adLoader = GameSdk.getAdManager();
        adRequest = new FullScreenVideoAdDTO();
        adRequest.context = activity;
        adRequest.codeID = getConfig().adPos;
        // The expected size is the full screen in pixels as ScreenUtil reports it for this
        // activity.
        adRequest.expectedImageSize = new LGBaseConfigAdDTO.ExpectedImageSize(
                ScreenUtil.getScreenWidth(activity), ScreenUtil.getScreenHeight(activity));
        adRequest.videoPlayOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public boolean isAdReady(Activity activity) {
        // Ready only while a loaded ad has not yet been shown; showAd clears it.
        return fullScreenVideoAd != null;
    }

    @Override
    public void loadAd(Activity activity) {
        if (adLoader == null) {
            onAdInit(activity);
        }
        // Once AdManager says this config has failed too often, the load is reported as stopped
        // and no request is sent.
        if (AdManager.getInstance().hasReachFailTimesThreshold(getConfig())) {
            AdManager.getInstance().reportStopLoad(activity, getConfig());
            return;
        }
        // The request is reported before the asynchronous load, so each call counts one request
        // whatever the result.
        onRequest();
        adLoader.loadFullScreenVideoAd(adRequest, new AdLoader.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                log("inter_tag", "load error code:" + code + ",message:" + message);
                // Failures are counted in AdManager; that count feeds the threshold check at the
                // top of loadAd.
                AdManager.getInstance().onLoadFail(getConfig());
            }

            @Override
            public void onFullScreenVideoAdLoad(FullScreenVideoAd ad) {
                log("inter_tag", "full screen video loaded");
                // A new load replaces any ad still held, so at most one is kept.
                fullScreenVideoAd = ad;
                AdManager.getInstance().onLoadSuccess(getConfig());
            }
        });
    }

    @Override
    public void showAd(Activity activity, boolean autoRetry, Object extra, AdResultListener resultListener) {
        super.showAd(activity, autoRetry, extra, resultListener);
        // When nothing is loaded, a load starts for the next attempt and this show fails at once
        // instead of waiting.
        if (!isAdReady(activity)) {
            loadAd(activity);
            displayFail("广告未加载");
            return;
        }
        fullScreenVideoAd.setInteractionCallback(new FullScreenVideoAd.FullScreenInteractionCallback() {
            @Override
            public void onAdShow() {
                onShow();
            }

            @Override
            public void onAdVideoBarClick() {
                onClick();
            }

            @Override
            public void onAdClose() {
                // Close is followed by displaySuccess, so the show only succeeds once the user
                // closes the ad; onAdShow alone reports nothing to the result listener.
                onClose();
                displaySuccess();
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onSkippedVideo() {
            }
        });
        fullScreenVideoAd.showFullScreenVideoAd(activity);
        // Cleared straight after the show call, so the same ad is never shown twice and isAdReady
        // stays false until the next load completes.
        fullScreenVideoAd = null;
    }

    @Override
    public void onAdDestroy(Activity activity) {
        // Dropping adLoader makes the next loadAd call onAdInit again with the activity it
        // receives.
        adLoader = null;
        fullScreenVideoAd = null;
    }
}
