/*
 * Registry of injected ads per ADType, kept as lists in injection order; subclasses add ads with
 * injectAd and look them up by type, or by type and tag.
 */
package com.talvavia.adbase;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按广告类型保存已注入的广告，注入顺序即使用顺序
 */
public class PlatformAD {

    public enum ADType {
        SPLASH, INTERSTITIAL, VIDEO
    }

    private HashMap<ADType, ArrayList<BaseAd>> injectAds = new HashMap<>();

    protected void injectAd(ADType adType, BaseAd ad) {
        useAdType(adType).add(ad);
    }

    protected void clearInject() {
        injectAds.clear();
    }

    /**
     * 该类型下已注入的广告，没有时为空列表
     */
    protected ArrayList<BaseAd> useAdType(ADType adType) {
        // The list is created and stored on first access, so the returned list is the stored one
        // and additions to it are kept.
        ArrayList<BaseAd> list = injectAds.get(adType);
        if (list == null) {
            list = new ArrayList<>();
            injectAds.put(adType, list);
        }
        return list;
    }

    /**
     * 该类型下 tag 相同的广告，没有时为 null
     */
    protected BaseAd useAdType(ADType adType, String tag) {
        for (BaseAd ad : useAdType(adType)) {
            // TextUtils.equals treats two nulls as equal; the first match in injection order wins.
            if (TextUtils.equals(ad.getConfig().tag, tag)) {
                return ad;
            }
        }
        return null;
    }
}
