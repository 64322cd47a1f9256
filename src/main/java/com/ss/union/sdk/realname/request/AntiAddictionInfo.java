/*
 * Request and reply of requestInfo: openId, token and infoSource go out, and the remaining fields
 * are filled from the reply.
 */
package com.ss.union.sdk.realname.request;

/**
 * 防沉迷信息请求，AntiAddictionNotifier 在同一对象上填入服务端的返回
 */
public class AntiAddictionInfo {
    /**
     * 回到前台后的心跳请求，只用于重新开启到 22 点的倒计时
     */
    public boolean heartBeatRequest;
    public String token;
    public String openId;
    public InfoSource infoSource;

    /**
     * 剩余可玩时间（分钟），-1 表示没有限制记录
     */
    public int remainingTime = -1;
    public boolean limited;
    public boolean forceRealName;
    /**
     * 服务器时间（秒），0 表示未知
     */
    public long serverTime;
    /**
     * Unlike the stored record, this starts false and stays false unless a successful reply sets
     * it.
     */
    public boolean antiEnable;

    public boolean isAntiEnable() {
        return antiEnable;
    }

    public enum InfoSource {ACCOUNT, DEVICE}
}
