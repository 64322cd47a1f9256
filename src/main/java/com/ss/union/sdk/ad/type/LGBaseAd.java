/*
 * Common to every ad type: its interaction type and a download-state callback.
 */
package com.ss.union.sdk.ad.type;

import com.ss.union.sdk.ad.callback.AdDownloadCallback;

/**
 * 所有广告类型的公共接口
 */
public interface LGBaseAd {

    InteractionType getInteractionType();

    void setDownloadCallback(AdDownloadCallback callback);

    /**
     * 广告的交互类型，由 SDK 的整数值转换而来
     */
    enum InteractionType {
        UNKNOWN(-1), BROWSER(2), LANDING_PAGE(3), DOWNLOAD(4), DIAL(5);

        private final int type;

        InteractionType(int type) {
            this.type = type;
        }

        /**
         * Scans the constants in declaration order and returns the first with that code; any
         * unlisted code falls back to UNKNOWN, e.g. 4 gives DOWNLOAD and 1 gives UNKNOWN.
         */
        public static InteractionType getType(int type) {
            for (InteractionType value : values()) {
                if (value.type == type) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }
}
