/*
 * Name and ID number go in; the validation, adult and error fields come back on the same object.
 */
package com.ss.union.sdk.realname.bean;

/**
 * 实名认证提交，AntiAddictionNotifier 在同一对象上填入结果
 */
public class RealNameAuthData {
    public String idNumber;
    public String realName;
    public boolean isIdentifyValidated;
    public boolean isAdult;
    public int errorCode;
    public String errorMsg;
}
