/*
 * Adds one strategy notice, carrying a code and a message, to the ad SDK's splash listener.
 */
package com.ss.union.sdk.ad.callback;

import com.bytedance.sdk.openadsdk.TTAdNative;

/**
 * 策略开屏广告回调：SDK 的开屏回调，加上策略未加载广告时的通知
 */
public interface SplashAdListener extends TTAdNative.SplashAdListener {
    void triggerSplashStrategy(int code, String message);
}
