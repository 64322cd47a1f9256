/*
 * sendRequest fills the two flags on success, or errorCode and errorMsg on failure; fromType is
 * not sent with the request.
 */
package com.ss.union.sdk.realname.message;

/**
 * 设备实名校验请求，AntiAddictionNotifier 在同一对象上填入结果
 */
public class RealNameCheckMessage {
    /**
     * 101 = 接入方调用，102 = 启动或延时检查
     */
    public int fromType;
    public boolean realNameValid;
    public boolean isAdult;
    public int errorCode;
    public String errorMsg;
}
