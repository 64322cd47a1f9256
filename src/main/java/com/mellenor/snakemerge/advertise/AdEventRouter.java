/*
 * Routes WeAd show events to one pending hook per ad type. AdHelper registers a hook right before
 * it shows a video or interstitial. When the SDK reports onShow for that type, the hook gets the
 * ad tag and is then cleared, so each registration fires at most once. Only one hook per type is
 * held, so a second registration before the show replaces the first.
 */
package com.mellenor.snakemerge.advertise;

import android.app.Application;

import com.talvavia.ad.listener.AdEventListener;
import com.talvavia.adbase.PlatformAD;
import com.mellenor.snakemerge.advertise.interstitial.InterstitialConfig;
import com.mellenor.snakemerge.verify.ActionCallback;

public class AdEventRouter implements AdEventListener {
    /**
     * Pending video start hook. It is cleared on a VIDEO show, or by AdHelper when the show
     * succeeds or fails.
     */
    private ActionCallback<String> videoCallback;
    private ActionCallback<String> interstitialCallback;

    public void initAd(Application application, InterstitialConfig interConfig) {
        AdManager.initWeAd(application, this, interConfig);
    }

    public void registerStartVideo(ActionCallback<String> callback) {
        this.videoCallback = callback;
    }

    public void unregisterStartVideo() {
        this.videoCallback = null;
    }

    public void registerStartInterstitial(ActionCallback<String> callback) {
        this.interstitialCallback = callback;
    }

    public void unregisterStartInterstitial() {
        this.interstitialCallback = null;
    }

    private static class SingletonHolder {
        private static final AdEventRouter instance = new AdEventRouter();
    }

    public static AdEventRouter getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public void onRequest(PlatformAD.ADType adType, String tag) {
    }

    @Override
    public void onShow(PlatformAD.ADType adType, String tag) {
        if (adType == PlatformAD.ADType.VIDEO) {
            if (this.videoCallback != null) {
                this.videoCallback.onAction(tag);
            }
            // Cleared even when no hook was set, so a later show never reaches an old
            // registration.
            this.videoCallback = null;
        } else if (adType == PlatformAD.ADType.INTERSTITIAL) {
            if (this.interstitialCallback != null) {
                this.interstitialCallback.onAction(tag);
            }
            this.interstitialCallback = null;
        }
    }

    @Override
    public void onClick(PlatformAD.ADType adType, String tag) {

    }

    @Override
    public void onClose(PlatformAD.ADType adType, String tag) {

    }
}
