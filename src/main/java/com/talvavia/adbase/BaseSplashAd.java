/*
 * Base for splash ad providers. It adds a SplashActionListener that hears of display success or
 * failure alongside BaseAd's result listener. Because it extends raw BaseAd, getConfig gives back
 * a BaseAdConfig.
 */
package com.talvavia.adbase;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.talvavia.adbase.config.BaseAdConfig;
import com.talvavia.adbase.api.SplashActionListener;

/**
 * description: 闪屏类广告的基础类
 */
public abstract class BaseSplashAd<T extends BaseAdConfig>
		extends BaseAd {
	
	/**
	 * Cleared after the first success or failure notice, so it hears at most one outcome per
	 * listener set.
	 */
	protected SplashActionListener splashListener;
	
	public BaseSplashAd(@NonNull BaseAdConfig config) {
		super(config);
	}
	
	public void setSplashActionListener(SplashActionListener listener) {
		this.splashListener = listener;
	}
	
	/**
	 * 确认框的判断
	 */
	public abstract boolean checkConfirmDialog(Context context);
	
	/**
	 * 初始化
	 */
	@Override
	public void onAdInit(Activity activity) {
	}
	
	/**
	 * 初始化(需要容器的)
	 */
	public void onAdInit(Activity activity, ViewGroup parent) {
	}
	
	/**
	 * 设置广告展示
	 */
	public abstract void setExposure(final View parent);
	
	/**
	 * 自定义闪屏按钮点击
	 */
	public abstract void setClick(View ad);
	
	@Override
	public void displaySuccess() {
		// Posted after super's post on the same main handler, so the result listener is notified
		// before the splash listener.
		super.displaySuccess();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (splashListener != null) {
					splashListener.onSuccess();
					splashListener = null;
				}
			}
		});
	}
	
	@Override
	public void displayFail(final String msg) {
		super.displayFail(msg);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (splashListener != null) {
					splashListener.onFail(msg);
					splashListener = null;
				}
			}
		});
	}
	
	/**
	 * Returns null once an outcome has been reported.
	 */
	public SplashActionListener getListener() {
		return splashListener;
	}
	
	public String getAdMsg(Activity activity) {
		return "";
	}
}
