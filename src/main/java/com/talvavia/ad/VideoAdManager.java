/*
 * Drives video ads through the shared machinery of BaseAdManager, fixing the ad type to VIDEO for
 * initialization, server config, loading, showing, readiness checks and reporting. Its own logic
 * is the tag filter: showWithFilter and checkAdReadyWithFilter walk the VIDEO ads in order and
 * pass over a ready ad whose tag equals the excluded one. Lifecycle callbacks, which arrive once
 * registerActivityLifeCycle hands this object to ActivityLifecycleManager, go to every VIDEO ad,
 * but only while isAdOpen() is true. Log output goes to the video channel of AdLog.
 */
package com.talvavia.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.talvavia.ad.config.KeyValue;
import com.talvavia.ad.listener.AdEventListener;
import com.talvavia.ad.listener.AdReadyListener;
import com.talvavia.ad.listener.BaseAdManager;
import com.talvavia.ad.listener.ShowCallback;
import com.talvavia.ad.util.AdLog;
import com.talvavia.adbase.BaseAd;
import com.talvavia.adbase.config.AdInitConfig;
import com.talvavia.adbase.api.AdResultListener;
import com.talvavia.framework.ActivityLifecycleListener;
import com.talvavia.framework.ActivityLifecycleManager;

import java.util.ArrayList;

public class VideoAdManager extends BaseAdManager implements ActivityLifecycleListener {
    /**
     * The holder class delays creating the shared instance until getInstance first loads it, and
     * class initialization runs that creation once.
     */
    private static class VideoInstanceHolder {
        private static final VideoAdManager instance = new VideoAdManager();
    }

    public void initApp(Application application, AdInitConfig adInitListener) {
        initAds(ADType.VIDEO, application, adInitListener);
    }

    /**
     * The server-supplied key-value list goes to the base manager, filed under VIDEO.
     */
    public void setServerAdConfig(ArrayList<KeyValue<Integer>> adConfigList) {
        injectServerAds(ADType.VIDEO, adConfigList);
    }

    public void onAdInit(Activity activity) {
        onAdInit(ADType.VIDEO, activity);
    }

    public void onAdDestroy(Activity activity) {
        onAdDestroy(ADType.VIDEO, activity);
    }

    /**
     * adCache is fixed to false; the three-argument overload below lets the caller choose it.
     */
    public void showAd(Activity activity, ShowCallback showCallback) {
        showAd(ADType.VIDEO, activity, false, showCallback);
    }

    public void loadAd(Activity activity) {
        loadAd(ADType.VIDEO, activity);
    }

    public void showAd(Activity activity, boolean adCache, ShowCallback showCallback) {
        showAd(ADType.VIDEO, activity, adCache, showCallback);
    }

    /**
     * extra is passed through with adCache false to the five-argument showAd of the base manager.
     */
    public void showAd(Activity activity, Object extra, ShowCallback showCallback) {
        showAd(ADType.VIDEO, activity, false, extra, showCallback);
    }


    // skip the ad whose tag equals excludeTag
    public void showWithFilter(final Activity activity, String excludeTag, Object extra, final ShowCallback showCallback) {
        // When ads are switched off, the method returns without calling showCallback at all.
        if (!isAdOpen()) {
            return;
        }
        try {
            // The first ready ad other than the excluded one is shown. If none qualifies,
            // showCallback receives nothing.
            for (final BaseAd ad : useAdType(ADType.VIDEO)) {
                // Ads that are not ready are passed over before any tag check. Example: ads tagged
                // "a" then "b", both ready, with excludeTag "a": "a" is skipped and "b" is shown.
                // A null excludeTag skips only an ad whose tag is null, since TextUtils.equals
                // treats two nulls as equal.
                if (ad.isAdReady(activity)) {
                    if (TextUtils.equals(excludeTag, ad.getConfig().tag)) {
                        continue;
                    }
                    if (showCallback != null) {
                        // onStartShow fires before showAd, so the caller learns the chosen tag
                        // before the ad's result arrives.
                        showCallback.onStartShow(ad.getConfig().tag);
                    }
                    // The anonymous listener captures the final loop variable, so results carry
                    // the tag of the ad actually shown.
                    ad.showAd(activity, false, extra, new AdResultListener() {
                        @Override
                        public void onSuccess() {
                            if (showCallback != null) {
                                showCallback.onSuccess(ad.getConfig().tag);
                            }

                        }

                        @Override
                        public void onFail(String msg) {
                            if (showCallback != null) {
                                showCallback.onFail(ad.getConfig().tag, msg);
                            }
                        }
                    });
                    // Stopping here shows at most one ad per call.
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (showCallback != null) {
                // The failure is reported under excludeTag, not the chosen ad's tag, even if
                // onStartShow already fired for another tag.
                showCallback.onFail(excludeTag, "have no register ad tag =" + excludeTag);
            }
        }
    }

    // skip the ad whose tag equals excludeTag
    public boolean checkAdReadyWithFilter(Activity activity, String excludeTag) {
        // Ads switched off always read as not ready.
        if (!isAdOpen()) {
            return false;
        }
        try {
            for (BaseAd ad : useAdType(ADType.VIDEO)) {
                if (ad.isAdReady(activity)) {
                    if (TextUtils.equals(excludeTag, ad.getConfig().tag)) {
                        continue;
                    }
                    // Uses the same walk as showWithFilter, so while readiness is unchanged, true
                    // here means showWithFilter with the same tag would find an ad to show.
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during the walk is reported as not ready.
            return false;
        }
        return false;
    }


    public boolean checkAdReady(Activity activity) {
        return isAdReady(ADType.VIDEO, activity);
    }

    public boolean checkAdReady(Activity activity, AdReadyListener adReadyListener) {
        return isAdReady(ADType.VIDEO, activity, adReadyListener);

    }


    public static VideoAdManager getInstance() {
        return VideoInstanceHolder.instance;
    }

    /**
     * The one-argument log uses the fixed tag "VideoManager"; the two-argument version below takes
     * the caller's tag.
     */
    @Override
    public void log(String message) {
        AdLog.video("VideoManager", message);
    }

    /**
     * Every video lifecycle method first checks isAdOpen, so while ads are off no VIDEO ad sees
     * the callback; one try around each loop means a throw from one ad skips the ads after it.
     */
    @Override
    public void onRestart(Activity activity) {
        if (isAdOpen()) {
            try {
                for (BaseAd ad : useAdType(ADType.VIDEO)) {
                    ad.onRestart(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCreate(Activity activity) {
        if (isAdOpen()) {
            try {
                for (BaseAd ad : useAdType(ADType.VIDEO)) {
                    ad.onCreate(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onStart(Activity activity) {
        if (isAdOpen()) {
            try {
                for (BaseAd ad : useAdType(ADType.VIDEO)) {
                    ad.onStart(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onResume(Activity activity) {
        if (isAdOpen()) {
            try {
                for (BaseAd ad : useAdType(ADType.VIDEO)) {
                    ad.onResume(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onPause(Activity activity) {
        if (isAdOpen()) {
            try {
                for (BaseAd ad : useAdType(ADType.VIDEO)) {
                    ad.onPause(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onStop(Activity activity) {
        if (isAdOpen()) {
            try {
                for (BaseAd ad : useAdType(ADType.VIDEO)) {
                    ad.onStop(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onDestroy(Activity activity) {
        if (isAdOpen()) {
            try {
                for (BaseAd ad : useAdType(ADType.VIDEO)) {
                    ad.onDestroy(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (isAdOpen()) {
            try {
                for (BaseAd ad : useAdType(ADType.VIDEO)) {
                    ad.onActivityResult(activity, requestCode, resultCode, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (isAdOpen()) {
            try {
                for (BaseAd ad : useAdType(ADType.VIDEO)) {
                    ad.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void log(String tag, String message) {
        AdLog.video(tag, message);
    }

    public void registerActivityLifeCycle() {
        ActivityLifecycleManager.getInstance().registerLifeCycle(this);
    }

    public void unregisterActivityLifeCycle() {
        ActivityLifecycleManager.getInstance().unregisterLifeCycle(this);
    }

    /**
     * The listener is handed to the base manager under VIDEO, which decides how events reach it.
     */
    public void setReportListener(AdEventListener adEventListener) {
        setReportListener(ADType.VIDEO, adEventListener);
    }
}
