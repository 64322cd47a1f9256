/*
 * Declares the public contract for loading and showing ads. Each load call takes a request object
 * or an AdSlot and reports back through a listener: one error method with a code and message, and
 * one success method carrying the loaded ad or ads. Splash and express ads are loaded first and
 * then handed to a separate show method with an Activity. Listener methods are annotated to run on
 * the main thread.
 */
package com.ss.union.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import com.ss.union.sdk.ad.callback.ExitInstallCallback;
import com.ss.union.sdk.ad.callback.SplashAdListener;
import com.ss.union.sdk.ad.dto.BannerAdDTO;
import com.ss.union.sdk.ad.dto.FullScreenVideoAdDTO;
import com.ss.union.sdk.ad.dto.RewardVideoAdDTO;
import com.ss.union.sdk.ad.type.FullScreenVideoAd;
import com.ss.union.sdk.ad.type.NativeAd;
import com.ss.union.sdk.ad.type.RewardVideoAd;

import java.util.List;

public interface AdLoader {
    interface FullScreenVideoAdListener {
        @MainThread
        void onError(int code, String message);

        @MainThread
        void onFullScreenVideoAdLoad(FullScreenVideoAd fullScreenVideoAd);
    }

    interface RewardVideoAdListener {
        @MainThread
        void onError(int code, String message);

        @MainThread
        void onRewardVideoAdLoad(RewardVideoAd rewardVideoAd);
    }

    interface NativeAdListener {
        @MainThread
        void onError(int code, String message);

        @MainThread
        void onNativeAdLoad(List<NativeAd> list);
    }

    /**
     * The listener is marked non-null, so implementations can call it without checking.
     */
    void loadRewardVideoAd(RewardVideoAdDTO dto, @NonNull RewardVideoAdListener listener);

    /**
     * Deprecated, and unlike the other loaders its listener is not marked non-null.
     */
    @Deprecated
    void loadFullScreenVideoAd(FullScreenVideoAdDTO dto, FullScreenVideoAdListener listener);

    /**
     * Takes a banner request object but reports a list of native ads, so one request can yield
     * several ads.
     */
    void loadNativeAd(BannerAdDTO dto, @NonNull NativeAdListener listener);

    void loadNativeExpressAd(@NonNull Context context, AdSlot adSlot, @NonNull TTAdNative.NativeExpressAdListener listener);

    /**
     * The splash timeout is passed as a plain int; the unit is up to the implementation.
     */
    void loadStrategySplashAd(@NonNull Context context, @NonNull AdSlot adSlot, int splashTimeout, @NonNull SplashAdListener listener);

    @Deprecated
    void showNativeExpressAd(@NonNull Activity activity, TTNativeExpressAd ad, TTNativeExpressAd.ExpressAdInteractionListener listener, TTAdDislike.DislikeInteractionCallback dislikeInteractionCallback);

    /**
     * Shows a splash ad that was delivered earlier through the splash load listener.
     */
    void showSplashAd(@NonNull Activity activity, TTSplashAd ad, @NonNull TTSplashAd.AdInteractionListener listener);

    /**
     * The boolean result reports whether the install dialog was shown; the callback reports what
     * happens after that.
     */
    boolean tryShowInstallDialogWhenExit(Context context, ExitInstallCallback callback);
}
