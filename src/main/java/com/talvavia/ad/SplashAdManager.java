/*
 * Routes splash ads stored under the SPLASH type. register adds a BaseSplashAd to the inherited
 * store, and initApp and the lifecycle callbacks pass through to every ad of that type. showSplash
 * picks one ad by its strategy string, wires its listeners and starts it. Events from the shown ad
 * pass through a SplashPrepareListener, which reports them to the shared reportListener tagged
 * with the strategy and then to the prepareListener stored by the latest showSplash call.
 * registerActivityLifeCycle hands this object to ActivityLifecycleManager as its lifecycle
 * listener.
 */
package com.talvavia.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.talvavia.ad.listener.AdEventListener;
import com.talvavia.ad.util.AdLog;
import com.talvavia.adbase.BaseAd;
import com.talvavia.adbase.BaseSplashAd;
import com.talvavia.adbase.PlatformAD;
import com.talvavia.adbase.config.AdInitConfig;
import com.talvavia.adbase.api.AdLogger;
import com.talvavia.adbase.api.PrepareListener;
import com.talvavia.adbase.api.SplashActionListener;
import com.talvavia.framework.ActivityLifecycleListener;
import com.talvavia.framework.ActivityLifecycleManager;

public class SplashAdManager extends PlatformAD implements AdLogger, ActivityLifecycleListener {
    /**
     * The holder class delays creating the shared instance until getInstance first touches it, and
     * the JVM's class initialization makes that creation happen once across threads.
     */
    private static class SplashInstanceHolder {
        private static final SplashAdManager instance = new SplashAdManager();
    }

    public void register(BaseSplashAd splashAd) {
        // A null ad is ignored, so nothing is injected.
        if (splashAd == null) {
            return;
        }
        injectAd(ADType.SPLASH, splashAd);
    }

    //ad init ,app dependence
    public void initApp(Application application, AdInitConfig listener) {
        // A single try wraps the whole loop, so an exception from the lookup or from one ad's
        // initApp stops the loop, and the ads after it are not initialized; the error is only
        // printed.
        try {
            for (BaseAd ad : useAdType(ADType.SPLASH)) {
                ad.initApp(application, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public BaseSplashAd showSplash(Activity activity, String strategy, SplashActionListener splashActionListener) {
        // Null container and null prepare listener mean onAdInit(activity) is used and the shared
        // prepareListener is cleared, so events stop reaching a listener set by an earlier call.
        return showSplash(activity, strategy, null, null, splashActionListener);
    }

    //match the strategy string,to show different ad
    @Nullable
    public BaseSplashAd showSplash(Activity activity, String strategy, ViewGroup castViewContainer, PrepareListener prepareListener, SplashActionListener splashActionListener) {
        BaseSplashAd splashAd = null;
        try {
            // This is stored in the shared field before the lookup, so it stays set even if the
            // lookup fails, and SplashPrepareListener objects built by earlier calls also forward
            // to this newest listener.
            this.prepareListener = prepareListener;
            // If the lookup returns null, the next line throws a NullPointerException, which lands
            // in the catch below like any other failure.
            splashAd = (BaseSplashAd) useAdType(ADType.SPLASH, strategy);
            splashAd.setSplashActionListener(splashActionListener);
            // The caller's prepare listener is not handed to the ad directly; the wrapper reports
            // to reportListener first, tagged with this strategy.
            splashAd.setPrepareListener(new SplashPrepareListener(strategy));
            splashAd.setLog(this);

            // With no container the ad initializes with the activity alone; otherwise it also
            // receives the container.
            if (castViewContainer == null) {
                splashAd.onAdInit(activity);
            } else {
                splashAd.onAdInit(activity, castViewContainer);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (splashActionListener != null) {
                // For strategy "abc" the message reads "can not registerabc"; the caller is told
                // of the failure here and also gets null back.
                splashActionListener.onFail("can not register" + strategy);
            }
            // Resetting to null makes the result null whenever any step failed, even one after a
            // successful lookup.
            splashAd = null;
        }
        return splashAd;
    }


    @Override
    public void log(String tag, String message) {
        // This serves as the AdLogger that showSplash hands to the chosen ad through setLog(this).
        AdLog.inter(tag, message);
    }

    public static SplashAdManager getInstance() {
        return SplashInstanceHolder.instance;
    }


    public void registerActivityLifeCycle() {
        ActivityLifecycleManager.getInstance().registerLifeCycle(this);
    }

    public void unregisterActivityLifeCycle() {
        ActivityLifecycleManager.getInstance().unregisterLifeCycle(this);

    }

    /**
     * Shared by every SplashPrepareListener and read at each event, so it may still be null when
     * events arrive and is checked before each use.
     */
    private AdEventListener reportListener;
    private PrepareListener prepareListener;

    public void setReportListener(AdEventListener adEventListener) {
        reportListener = adEventListener;
    }

    @Override
    public void onCreate(Activity activity) {
        // Same pattern as initApp: one try around the loop, so a throw from one ad skips the
        // remaining ads for this callback, and the other lifecycle methods below behave the same
        // way.
        try {
            for (BaseAd ad : useAdType(ADType.SPLASH)) {
                ad.onCreate(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(Activity activity) {
        try {
            for (BaseAd ad : useAdType(ADType.SPLASH)) {
                ad.onStart(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestart(Activity activity) {
        try {
            for (BaseAd ad : useAdType(ADType.SPLASH)) {
                ad.onRestart(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(Activity activity) {
        try {
            for (BaseAd ad : useAdType(ADType.SPLASH)) {
                ad.onResume(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(Activity activity) {
        try {
            for (BaseAd ad : useAdType(ADType.SPLASH)) {
                ad.onPause(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop(Activity activity) {
        try {
            for (BaseAd ad : useAdType(ADType.SPLASH)) {
                ad.onStop(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        try {
            for (BaseAd ad : useAdType(ADType.SPLASH)) {
                ad.onDestroy(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            for (BaseAd ad : useAdType(ADType.SPLASH)) {
                ad.onActivityResult(activity, requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        try {
            for (BaseAd ad : useAdType(ADType.SPLASH)) {
                ad.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * It is an inner, non-static class, so at each event it reads the manager's current
     * reportListener and prepareListener rather than values fixed when it was built.
     */
    class SplashPrepareListener implements PrepareListener {
        /**
         * Holds the strategy string passed to showSplash, used as the tag in every report.
         */
        private String tag = "";

        public SplashPrepareListener(String tag) {
            this.tag = tag;
        }

        @Override
        public void onRequest() {
            if (reportListener != null) {
                reportListener.onRequest(ADType.SPLASH, tag);
            }

            if (prepareListener != null) {
                prepareListener.onRequest();
            }
        }

        @Override
        public void onShow() {
            if (reportListener != null) {
                reportListener.onShow(ADType.SPLASH, tag);
            }

            if (prepareListener != null) {
                prepareListener.onShow();
            }
        }

        @Override
        public void onClick() {
            if (reportListener != null) {
                reportListener.onClick(ADType.SPLASH, tag);
            }
            if (prepareListener != null) {
                prepareListener.onClick();
            }
        }

        @Override
        public void onAdLoad(boolean isLoadSuccess) {
            // Load results go only to prepareListener; reportListener gets request, show, click
            // and close but no load event.
            if (prepareListener != null) {
                prepareListener.onAdLoad(isLoadSuccess);
            }
        }

        @Override
        public void onClose() {
            if (reportListener != null) {
                reportListener.onClose(ADType.SPLASH, tag);
            }

            if (prepareListener != null) {
                prepareListener.onClose();
            }
        }
    }


}
