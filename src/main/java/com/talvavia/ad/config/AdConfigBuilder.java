/*
 * Collects ad instances into three lists, interstitial, video and custom, through chained add
 * calls that each return this same builder. Null single ads and null lists are ignored, but a
 * non-null list is appended as it is, including any null elements it holds.
 */
package com.talvavia.ad.config;

import android.app.Application;

import com.talvavia.adbase.BaseAd;
import com.talvavia.framework.DebugConfig;

import java.util.ArrayList;

/**
 * 整合配置
 */
public class AdConfigBuilder {

    /**
     * Starts true, but DebugConfig.init is called only from setDebug, so this builder sets
     * DebugConfig only when setDebug runs.
     */
    public boolean isDebug = true;
    public Application application;

    public ArrayList<BaseAd> interstitialADS;

    public ArrayList<BaseAd> videoADS;

    public ArrayList<BaseAd> customADS;

    public AdConfigBuilder(Application application) {
        this.application = application;
        interstitialADS = new ArrayList<>();
        videoADS = new ArrayList<>();
        customADS = new ArrayList<>();
    }

    public static AdConfigBuilder newBuilder(Application app) {
        return new AdConfigBuilder(app);
    }

    public AdConfigBuilder addInterstitialAd(BaseAd baseAd) {
        if (baseAd != null) {
            this.interstitialADS.add(baseAd);
        }
        return this;
    }

    /**
     * Appends rather than replaces, so repeated calls accumulate, duplicates included.
     */
    public AdConfigBuilder addInterstitialAds(ArrayList<BaseAd> list) {
        if (list != null) {
            this.interstitialADS.addAll(list);
        }
        return this;
    }

    public AdConfigBuilder addVideoAd(BaseAd baseAd) {
        if (baseAd != null) {
            this.videoADS.add(baseAd);
        }
        return this;
    }

    public AdConfigBuilder addVideoAds(ArrayList<BaseAd> list) {
        if (list != null) {
            this.videoADS.addAll(list);
        }
        return this;
    }

    public AdConfigBuilder addCustomAd(BaseAd baseAd) {
        if (baseAd != null) {
            this.customADS.add(baseAd);
        }
        return this;
    }

    public AdConfigBuilder addCustomAds(ArrayList<BaseAd> list) {
        if (list != null) {
            this.customADS.addAll(list);
        }
        return this;
    }


    public AdConfigBuilder setDebug(boolean debug) {
        this.isDebug = debug;
        DebugConfig.init(debug);
        return this;
    }
}
