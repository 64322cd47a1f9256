/*
 * Splash callbacks: a show result, plus a step that redraws the screen with the ad's material.
 */
package com.talvavia.adbase.api;

import com.talvavia.adbase.model.AdData;

/**
 * 闪屏广告回调：素材就绪时刷新界面，结果同 AdResultListener
 */
public interface SplashActionListener extends AdResultListener {
    void refreshSplashUI(AdData data);
}
