/*
 * Holds the ad configuration: for each ad kind, a list of tag-to-weight pairs, plus a master
 * switch that starts on and that isAdOpen reports.
 */
package com.talvavia.ad.config;

import java.util.ArrayList;

public class AdConfig {
    // 插页广告
    public ArrayList<KeyValue<Integer>> interstitialConfig;

    // 视频广告
    public ArrayList<KeyValue<Integer>> videoConfig;

    // 自定义广告
    public ArrayList<KeyValue<Integer>> customConfig;

    public boolean ad_switch;


    public AdConfig() {
        interstitialConfig = new ArrayList<>();
        videoConfig = new ArrayList<>();
        customConfig = new ArrayList<>();
        ad_switch = true;
    }

    /**
     * 是否可以开启广告
     */
    public boolean isAdOpen() {
        return ad_switch;
    }
}
