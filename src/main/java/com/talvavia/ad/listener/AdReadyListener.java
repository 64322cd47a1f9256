package com.talvavia.ad.listener;

import com.talvavia.adbase.PlatformAD;

/**
 * 获取广告准备就绪状态的回调
 */
public interface AdReadyListener {

    /**
     * 当某一个ad准备好的时候 执行的回调
     */
    void onAdReady(PlatformAD.ADType adType, String tag);
}
