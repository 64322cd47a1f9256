/*
 * Events a platform reports while fetching and showing an ad.
 */
package com.talvavia.adbase.api;

/**
 * 广告请求、展示、点击、加载、关闭事件
 */
public interface PrepareListener {
    void onRequest();

    void onShow();

    void onClick();

    void onAdLoad(boolean isLoadSuccess);

    void onClose();
}
