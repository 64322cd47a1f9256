/*
 * Show result callback: onStartShow is optional, while onSuccess and onFail must be implemented.
 */
package com.talvavia.ad.listener;

/**
 * 广告展示的回调 成功和失败单独对应
 */
public abstract class ShowCallback {

    public void onStartShow(String tag) {

    }


    public abstract void onSuccess(String tag);

    public abstract void onFail(String tag, String msg);
}
