/*
 * Holds a registered list of ads of type T and, for each ad type, injects the ads a config names,
 * in descending weight order, then runs init, load, readiness checks, display and teardown over
 * the list useAdType returns for that type. registerPlatformAd must run before injectServerAds,
 * since injection matches config keys against the registered list. The show, readiness, load, init
 * and destroy methods first check adSwitch and catch exceptions, so an ad platform error reaches
 * the caller only as a failed callback or a false result.
 */
package com.talvavia.ad.listener;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.talvavia.ad.config.KeyValue;
import com.talvavia.adbase.BaseAd;
import com.talvavia.adbase.PlatformAD;
import com.talvavia.adbase.api.AdLogger;
import com.talvavia.adbase.api.AdResultListener;
import com.talvavia.adbase.api.PrepareListener;
import com.talvavia.adbase.config.AdInitConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class BaseAdManager<T extends BaseAd> extends PlatformAD implements AdLogger {

    /**
     * Registered candidates that injectServerAds picks from by tag; the show and load paths never
     * read this list directly.
     */
    private ArrayList<T> adList = new ArrayList<>();

    /**
     * Defaults to on. When it is off, showAd fails its callback with an empty tag, isAdReady
     * returns false, and loadAd, initAds, onAdInit and onAdDestroy return at once.
     */
    protected boolean adSwitch = true;

    public void setAdSwitch(boolean isOpen) {
        adSwitch = isOpen;
    }

    public boolean isAdOpen() {
        return adSwitch;
    }

    /**
     * 添加注册的ad
     */
    public void registerPlatformAd(ArrayList<T> adList) {
        // A null list is ignored and keeps the previous registration; a non-null list replaces it
        // entirely, even when it is empty.
        if (adList != null) {
            this.adList.clear();
            this.adList.addAll(adList);
        }
    }

    /**
     * 后台下发广告策略
     * 注意baseAd的tag要在相应的key值里
     * 小于1也代表关闭
     */
    protected void injectServerAds(ADType adType, ArrayList<KeyValue<Integer>> configs) {
        // A null config returns before clearInject, so whatever was injected earlier stays in
        // place.
        if (configs == null) {
            return;
        }
        // The sort below reorders the caller's own list.
        //1.根据权重排序 权重大的在前面
        Collections.sort(configs, new Comparator<KeyValue<Integer>>() {
            @Override
            public int compare(KeyValue<Integer> o1, KeyValue<Integer> o2) {
                // Descending by weight, and Collections.sort is stable, so equal weights keep
                // their input order. Example: weights 5, 1, 3 become 5, 3, 1, so the ad with
                // weight 5 is injected first.
                return o2.value - o1.value;
            }
        });

        //2.刷新一次缓存
        clearInject();

        //3.遍历后台下发的key与adList的tag比较 相同则注入到缓存内
        for (KeyValue<Integer> keyValue : configs) {
            for (T ad : adList) {
                String tag = ad.getConfig().tag;
                // Only the first registered ad whose tag equals the key is injected, because of
                // the break. A weight of 0 or less skips the key, a key that matches no tag
                // injects nothing, and a key repeated in configs injects its ad again. Example:
                // configs (a,3),(b,0) with ads a and b inject only a.
                if (TextUtils.equals(tag, keyValue.key) && keyValue.value > 0) {
                    injectAd(adType, ad);
                    // Only injected ads get this manager as their logger.
                    ad.setLog(this);
                    log("server ad :" + tag + " grade:" + keyValue.value);
                    break;
                }
            }
        }
    }

    /**
     * 尝试显示广告
     * 展示第一个已准备好的广告 adCache为true时不检查是否准备好
     */
    protected void showAd(final ADType adType, final Activity activity, final boolean adCache, final ShowCallback callback) {
        showAd(adType, activity, adCache, null, callback);
    }

    /**
     * 尝试显示广告
     * 展示第一个已准备好的广告 adCache为true时不检查是否准备好
     */
    protected void showAd(final ADType adType, final Activity activity, final boolean adCache, final Object obj, final ShowCallback callback) {

        if (!adSwitch) {
            if (callback != null) {
                callback.onFail("", "广告位关闭");
            }
            return;
        }

        try {

            ArrayList<BaseAd> list = useAdType(adType);

            boolean hasAd = false;

            for (final BaseAd ad : list) {
                // ad.isAdReady is evaluated even when adCache is true, because it is the left
                // operand; adCache only lets an ad that is not ready through. The first ad that
                // passes is the only one shown.
                if (ad.isAdReady(activity) || adCache) {

                    log(ad.getConfig().tag + " show ad");

                    if (callback != null) {
                        callback.onStartShow(ad.getConfig().tag);
                    }

                    // Set before ad.showAd, so the final "no ad" failure is skipped even if this
                    // ad later reports onFail; the callback then sees onStartShow followed by that
                    // ad's onFail.
                    hasAd = true;

                    // The result comes through AdResultListener whenever the ad calls it, and is
                    // passed on to callback with the tag of the ad that was shown.
                    ad.showAd(activity, adCache, obj, new AdResultListener() {
                        @Override
                        public void onSuccess() {
                            if (callback != null) {
                                callback.onSuccess(ad.getConfig().tag);
                            }
                        }

                        @Override
                        public void onFail(String str) {
                            if (callback != null) {
                                callback.onFail(ad.getConfig().tag, str);
                            }
                        }
                    });

                    break;
                }
            }

            // Reached when the list is empty, or when no ad is ready and adCache is false.
            if (!hasAd) {
                if (callback != null) {
                    callback.onFail("", "no ad");
                }
            }

        } catch (Exception e) {
            // An exception from the list or from an ad, including one thrown after onStartShow,
            // ends in a single onFail with an empty tag.
            e.printStackTrace();
            if (callback != null) {
                callback.onFail("", "show ad error");
            }
        }
    }

    /**
     * 检查广告有没有准备好 有则返回true 没有则返回false
     */
    protected boolean isAdReady(ADType adType, Activity activity) {
        return isAdReady(adType, activity, null);
    }

    /**
     * 检查广告有没有准备好 有则返回true 没有则返回false adReadyListener会将准备好的那个ad回调给使用者
     */
    protected boolean isAdReady(ADType adType, Activity activity, AdReadyListener adReadyListener) {

        if (!adSwitch) {
            return false;
        }

        log("check ad");

        boolean isAdReady = false;

        try {

            ArrayList<BaseAd> list = useAdType(adType);

            for (BaseAd ad : list) {
                // Overwritten for each ad, and the loop stops at the first true, so the result is
                // true exactly when some ad is ready; an empty list leaves it false. Only that
                // first ready ad is reported to adReadyListener.
                isAdReady = ad.isAdReady(activity);
                if (isAdReady) {
                    log(ad.getConfig().tag + " ad is ready");
                    if (adReadyListener != null) {
                        adReadyListener.onAdReady(adType, ad.getConfig().tag);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This includes an exception thrown by adReadyListener after a ready ad was found, so
            // the method returns false in that case.
            isAdReady = false;
        }
        return isAdReady;
    }

    /**
     * 加载广告
     */
    protected void loadAd(ADType adType, Activity activity) {

        if (!adSwitch) {
            return;
        }

        try {
            ArrayList<BaseAd> list = useAdType(adType);

            for (BaseAd ad : list) {
                // Only ads that are not ready are loaded, and unlike showAd every such ad is asked
                // to load, not just the first. The try wraps the whole loop, here and in the init
                // and destroy methods, so one ad that throws stops the rest of the list.
                if (!ad.isAdReady(activity)) {
                    log(ad.getConfig().tag + "ad load");
                    ad.loadAd(activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化各个平台
     */
    protected void initAds(ADType adType, Application application, AdInitConfig listener) {
        if (!adSwitch) {
            return;
        }

        try {
            ArrayList<BaseAd> list = useAdType(adType);

            for (BaseAd ad : list) {
                // Each ad in the type's list gets the same application and AdInitConfig.
                ad.initApp(application, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化当前类型下的各个广告
     */
    public void onAdInit(ADType adType, Activity activity) {

        if (!adSwitch) {
            return;
        }

        try {
            ArrayList<BaseAd> list = useAdType(adType);

            for (BaseAd ad : list) {
                ad.onAdInit(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁当前类型下的各个广告
     */
    public void onAdDestroy(ADType adType, Activity activity) {
        if (!adSwitch) {
            return;
        }

        try {
            ArrayList<BaseAd> list = useAdType(adType);

            for (BaseAd ad : list) {
                ad.onAdDestroy(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener shared by all ad types: a later setReportListener call for any type replaces it
     * for every ReportPrepareListener, since each one reads the field when its event fires.
     */
    private AdEventListener reportListener;

    protected void setReportListener(ADType adType, AdEventListener adEventListener) {
        reportListener = adEventListener;
        // The listener field is stored even when ads are off, but prepare listeners are attached
        // only while adSwitch is on, and only to the ads in this type's list at the time of the
        // call.
        if (isAdOpen()) {
            try {
                for (BaseAd baseAd : useAdType(adType)) {
                    baseAd.setPrepareListener(new ReportPrepareListener(adType, baseAd.getConfig().tag));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A non-static inner class, so it can read the manager's current reportListener. Only onShow
     * is forwarded, with the ad type and tag captured when it was created.
     */
    class ReportPrepareListener implements PrepareListener {
        private final ADType adType;
        private String tag = "";

        public ReportPrepareListener(ADType adType, String tag) {
            this.adType = adType;
            this.tag = tag;
        }

        @Override
        public void onRequest() {
        }

        @Override
        public void onShow() {
            if (reportListener != null) {
                reportListener.onShow(adType, tag);
            }

        }

        @Override
        public void onClick() {
        }

        @Override
        public void onAdLoad(boolean isLoadSuccess) {

        }

        @Override
        public void onClose() {
        }
    }

    /**
     * Subclasses decide where messages go; injected ads receive this manager as their AdLogger
     * through setLog.
     */
    public abstract void log(String msg);
}
