/*
 * Success gives the real-name and adult flags; failure gives a code and message.
 */
package com.ss.union.sdk.realname.callback;

/**
 * 设备实名状态查询结果
 */
public interface DeviceRealNameCallback {
    void onSuc(boolean realNameValid, boolean isAdult);

    void onFail(int code, String message);
}
