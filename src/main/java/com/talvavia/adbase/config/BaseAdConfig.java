/*
 * The constructor fixes key, position, tag and count; isDebug starts false, and WeAd sets it once
 * the server config arrives.
 */
package com.talvavia.adbase.config;

/**
 * 单个广告的配置。tag 与后台下发的权重 key 对应
 */
public class BaseAdConfig {
    public String adKey;
    public String adPos;
    public String tag;
    public int count;
    public boolean isDebug;

    public BaseAdConfig(String key, String pos, String tag, int count) {
        this.adKey = key;
        this.adPos = pos;
        this.tag = tag;
        this.count = count;
    }
}
