/*
 * Account variant; submitRealNameAuth adds openId and token only for this type.
 */
package com.ss.union.sdk.realname.bean;

/**
 * 账号实名认证提交
 */
public class AccountRealNameAuthData extends RealNameAuthData {
    public String openId;
    public String token;
}
