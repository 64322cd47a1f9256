/*
 * Holds one ad SDK filter word in a final field, set once by the constructor.
 */
package com.ss.union.sdk.ad.model;

import com.bytedance.sdk.openadsdk.FilterWord;

/**
 * 广告过滤词（只读）
 */
public class FilterWordInfo {
    private final FilterWord filterWord;

    public FilterWordInfo(FilterWord filterWord) {
        this.filterWord = filterWord;
    }
}
