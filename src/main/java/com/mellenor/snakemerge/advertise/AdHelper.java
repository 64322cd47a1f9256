/*
 * Wraps the WeAd video and interstitial managers behind static calls. AdSdk pairs init and destroy
 * with the game activity. Each check requests a load and reports readiness. Each show registers a
 * one-shot start hook with AdEventRouter before asking the manager to show, then maps the
 * manager's results onto the caller's ShowCallback. The two show paths map events differently.
 * Splash display is passed through to AdInjector.
 */
package com.mellenor.snakemerge.advertise;

import android.app.Activity;

import com.talvavia.ad.InterstitialAdManager;
import com.talvavia.ad.VideoAdManager;
import com.talvavia.ad.listener.AdEventListener;
import com.talvavia.ad.listener.ShowCallback;
import com.talvavia.ad.widget.SplashView;
import com.mellenor.snakemerge.verify.ActionCallback;
import com.mellenor.snakemerge.util.LogUtil;

public class AdHelper {
    static void initVideo(Activity activity) {
        LogUtil.i("ADHelper", "init video");
        // Only video registers its manager for activity lifecycle callbacks; destroyVideo
        // unregisters it before onAdDestroy.
        VideoAdManager.getInstance().registerActivityLifeCycle();
        VideoAdManager.getInstance().onAdInit(activity);
    }

    static void destroyVideo(Activity activity) {
        LogUtil.i("ADHelper", "destroy video");
        VideoAdManager.getInstance().unregisterActivityLifeCycle();
        VideoAdManager.getInstance().onAdDestroy(activity);
    }

    static void initInterstitial(Activity activity) {
        LogUtil.i("ADHelper", "init Interstitial");
        InterstitialAdManager.getInstance().onAdInit(activity);
    }

    static void destroyInterstitial(Activity activity) {
        LogUtil.i("ADHelper", "destroy Interstitial");
        InterstitialAdManager.getInstance().onAdDestroy(activity);
    }

    public static boolean checkVideo(Activity activity) {
        LogUtil.i("ADHelper", "check video");
        // loadAd runs on every check, even when an ad is already ready.
        VideoAdManager.getInstance().loadAd(activity);
        return VideoAdManager.getInstance().checkAdReady(activity);
    }

    public static void showVideo(final Activity activity, final ShowCallback callback) {
        LogUtil.i("ADHelper", "show video");
        // The caller's onStartShow is driven by AdEventRouter's VIDEO onShow event, not by the
        // video manager's own callbacks.
        AdEventRouter.getInstance().registerStartVideo(new ActionCallback<String>() {
            @Override
            public void onAction(String s) {
                if (callback != null) {
                    callback.onStartShow(s);
                }
            }
        });

        VideoAdManager.getInstance().showAd(activity, new ShowCallback() {
            @Override
            public void onSuccess(String s) {
                // Clearing the hook on either outcome keeps it from firing for a later, unrelated
                // show.
                AdEventRouter.getInstance().unregisterStartVideo();
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onFail(String s, String msg) {
                AdEventRouter.getInstance().unregisterStartVideo();
                if (callback != null) {
                    // The caller sees a fixed message instead of the SDK's msg.
                    callback.onFail(s, "视频广告播放失败");
                }
            }
        });

    }

    public static boolean checkInterstitial(Activity activity) {
        LogUtil.i("ADHelper", "check Interstitial");
        InterstitialAdManager.getInstance().loadAd(activity);
        return InterstitialAdManager.getInstance().checkAdReady(activity);
    }

    public static void showInterstitial(final Activity activity, final ShowCallback callback) {
        LogUtil.i("ADHelper", "show Interstitial");
        // For interstitials, the caller's onSuccess fires when the router sees the show, not when
        // the manager reports success.
        AdEventRouter.getInstance().registerStartInterstitial(new ActionCallback<String>() {
            @Override
            public void onAction(String s) {
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }
        });

        InterstitialAdManager.getInstance().showInterstitial(activity, new ShowCallback() {
            @Override
            public void onStartShow(String tag) {
                super.onStartShow(tag);
                if (callback != null) {
                    callback.onStartShow(tag);
                }
            }

            @Override
            public void onSuccess(String s) {
                // Only clears the hook. Success reaches the caller solely through the router hook,
                // so it is not forwarded here.
                AdEventRouter.getInstance().unregisterStartInterstitial();
            }

            @Override
            public void onFail(String s, String msg) {
                AdEventRouter.getInstance().unregisterStartInterstitial();
                if (callback != null) {
                    callback.onFail(s, "广告播放失败");
                }
            }
        });
    }

    public static void showSplash(SplashView splashView, long splashTime, AdEventListener adEventListener, SplashView.SplashCallback callback) {
        LogUtil.i("ADHelper", "show splash");
        // Splash goes straight to AdInjector and involves no router hook.
        AdInjector.showSplash(splashView, splashTime, adEventListener, callback);
    }
}
