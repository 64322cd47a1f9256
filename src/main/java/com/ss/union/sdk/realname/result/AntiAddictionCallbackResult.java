/*
 * Anti-addiction trigger result; the constructor registers messages for its three codes, so
 * getErrMsg returns them when no text is set.
 */
package com.ss.union.sdk.realname.result;

import com.ss.union.sdk.common.result.BaseResult;

/**
 * 防沉迷触发结果：-5001 游戏时长用完，-5002 22 点后禁止游戏，-5004 游客时长用完
 */
public class AntiAddictionCallbackResult extends BaseResult {
    public boolean exitApp;

    public AntiAddictionCallbackResult() {
        errMsgMap.put(-5001, "今日游戏时长已用完");
        errMsgMap.put(-5002, "22点至次日8点不能进行游戏");
        errMsgMap.put(-5004, "游客体验时长已用完");
    }
}
