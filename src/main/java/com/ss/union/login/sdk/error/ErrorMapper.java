package com.ss.union.login.sdk.error;

import android.text.TextUtils;

/**
 * Turns error texts from the carrier SDK and the login pages into what callers report.
 */
public class ErrorMapper {

    /**
     * The carrier SDK's string error code as a number; -1 when it is not one.
     */
    public static int getErrorCode(String error) {
        try {
            return Integer.parseInt(error.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * A login failure with no message gets a general one.
     */
    public static String mapMessage(String msg) {
        return TextUtils.isEmpty(msg) ? "登录失败，请稍后重试" : msg;
    }
}
