/*
 * Single callback that hands the integrator the result of an anti-addiction trigger.
 */
package com.ss.union.sdk.realname.callback;

import com.ss.union.sdk.realname.result.AntiAddictionCallbackResult;

/**
 * 防沉迷限制触发时回调给接入方
 */
public interface AntiAddictionCallback {
    void onTriggerAntiAddiction(AntiAddictionCallbackResult result);
}
