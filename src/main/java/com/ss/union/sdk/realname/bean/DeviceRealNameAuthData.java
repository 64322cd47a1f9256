package com.ss.union.sdk.realname.bean;

/**
 * 设备（游客）实名认证提交
 */
public class DeviceRealNameAuthData extends RealNameAuthData {
}
