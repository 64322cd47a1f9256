/*
 * Null-safe string checks.
 */
package com.ss.union.gamecommon.util;

/**
 * 字符串判空工具
 */
public class CommonUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Null, empty or only whitespace.
     */
    public static boolean isBlank(String str) {
        // trim drops leading and trailing characters up to the space character, so " \t\n" counts
        // as blank while " a " does not.
        return isEmpty(str) || str.trim().length() == 0;
    }
}
