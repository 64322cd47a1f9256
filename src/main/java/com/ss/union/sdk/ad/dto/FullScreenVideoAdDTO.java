/*
 * Full-screen video request parameters that only set type to TYPE_FULL_SCREEN_VIDEO.
 */
package com.ss.union.sdk.ad.dto;

/**
 * 全屏视频广告请求参数
 */
public class FullScreenVideoAdDTO extends LGBaseConfigAdDTO {
    public FullScreenVideoAdDTO() {
        type = Type.TYPE_FULL_SCREEN_VIDEO;
    }
}
