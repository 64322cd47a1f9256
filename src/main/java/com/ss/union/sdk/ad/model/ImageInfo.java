/*
 * Holds one ad SDK image in a final field, set once at construction.
 */
package com.ss.union.sdk.ad.model;

import com.bytedance.sdk.openadsdk.TTImage;

/**
 * 广告图片（只读）
 */
public class ImageInfo {
    private final TTImage image;

    public ImageInfo(TTImage image) {
        this.image = image;
    }
}
