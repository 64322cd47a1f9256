/*
 * Formats epoch milliseconds as the event datetime text in the device's default time zone.
 */
package com.ss.union.gamecommon.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 事件的datetime字段格式，如 2024-01-31 08:05:09。
 */
public class TimeFormatter {

    public static String format(long millis) {
        // Builds a new formatter on every call, so no SimpleDateFormat is shared between threads;
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
