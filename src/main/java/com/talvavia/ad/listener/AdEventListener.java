package com.talvavia.ad.listener;

import com.talvavia.adbase.PlatformAD;

/**
 * 广告监听
 */
public interface AdEventListener {

    /**
     * 当请求广告的时候
     */
    void onRequest(PlatformAD.ADType adType, String tag);

    /**
     * 当展示广告的时候
     */
    void onShow(PlatformAD.ADType adType, String tag);

    /**
     * 当广告被点击的时候
     */
    void onClick(PlatformAD.ADType adType, String tag);

    /**
     * 当广告被关闭的时候调用
     */
    void onClose(PlatformAD.ADType adType, String tag);

}
