/*
 * Formats play positions for display.
 */
package com.ss.union.sdk.video;

import java.util.Locale;

/**
 * 播放时间格式化
 */
public class TimeUtils {

    /**
     * 毫秒转为 "mm:ss"，例如 75000 为 "01:15"
     */
    public static String format(int ms) {
        // Negative input shows "00:00"; minutes never wrap into hours, so 3600000 gives "60:00".
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
