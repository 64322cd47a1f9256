/*
 * Banner request parameters: type becomes TYPE_BANNER, and one ad is requested unless changed.
 */
package com.ss.union.sdk.ad.dto;

/**
 * Banner（原生）广告请求参数
 */
public class BannerAdDTO extends LGBaseConfigAdDTO {
    public int requestAdCount = 1;

    public BannerAdDTO() {
        type = Type.TYPE_BANNER;
    }
}
