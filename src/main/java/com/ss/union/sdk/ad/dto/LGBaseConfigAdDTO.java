/*
 * Holds the fields shared by every ad request; the three subclasses set type in their
 * constructors, while a plain instance leaves it null.
 */
package com.ss.union.sdk.ad.dto;

import android.content.Context;

/**
 * 广告请求参数的公共部分。每个子类设置自己的 type。
 */
public class LGBaseConfigAdDTO {
    public Context context;
    public String codeID;
    /**
     * Deep-link support is on unless a caller clears it; videoPlayOrientation starts at 0 and
     * expectedImageSize at null.
     */
    public boolean supDeekLink = true;
    public int videoPlayOrientation;
    public ExpectedImageSize expectedImageSize;
    public Type type;

    /**
     * 期望的广告图片尺寸（px）
     */
    public static class ExpectedImageSize {
        public int width;
        public int height;

        public ExpectedImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum Type {
        /**
         * getType returns the numeric code, e.g. TYPE_REWARD_VIDEO gives 2.
         */
        TYPE_BANNER(1), TYPE_REWARD_VIDEO(2), TYPE_FULL_SCREEN_VIDEO(3);

        private final int type;

        Type(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
