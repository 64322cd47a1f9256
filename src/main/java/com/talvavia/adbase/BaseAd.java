/*
 * Base for ad providers, typed by their config class, with no-op lifecycle hooks and shared
 * listener handling. showAd here only records the result listener, the extra data and whether a
 * show is pending. When a load succeeds with a show pending, onLoadResult clears the flag and
 * calls showAd again. Event methods forward to the optional PrepareListener. displaySuccess and
 * displayFail post to the main thread to notify the AdResultListener.
 */
package com.talvavia.adbase;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.talvavia.adbase.config.BaseAdConfig;
import com.talvavia.adbase.config.AdInitConfig;
import com.talvavia.adbase.api.AdLogger;
import com.talvavia.adbase.api.AdProvider;
import com.talvavia.adbase.api.AdResultListener;
import com.talvavia.adbase.api.PrepareListener;
import com.talvavia.framework.ActivityLifecycleListener;

/**
 * description: 所有广告的基础类
 */
public abstract class BaseAd<T extends BaseAdConfig>
		implements AdProvider, ActivityLifecycleListener {
	
	/**
	 * Result callbacks are posted here so they run on the main thread whatever thread reports
	 * them.
	 */
	public Handler mainHandler = new Handler(Looper.getMainLooper());
	private AdLogger logger;
	private T config;
	protected Object extra;
	/**
	 * True when showAd asked to show once a later load succeeds.
	 */
	protected boolean pendingShow = false;
	protected PrepareListener prepareListener;
	protected AdResultListener listener;
	
	public BaseAd(@NonNull T config) {
		this.config = config;
	}
	
	public T getConfig() {
		return this.config;
	}
	
	public void initApp(Application application, AdInitConfig config) {
	}
	
	@Override
	public void onCreate(Activity activity) {
	}
	
	@Override
	public void onStart(Activity activity) {
	}
	
	@Override
	public void onRestart(Activity activity) {
	}
	
	@Override
	public void onResume(Activity activity) {
	}
	
	@Override
	public void onPause(Activity activity) {
	}
	
	@Override
	public void onStop(Activity activity) {
	}
	
	@Override
	public void onDestroy(Activity activity) {
	}
	
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
	}
	
	public boolean supportMultiProcess() {
		return true;
	}
	
	@Override
	public void setLog(AdLogger adLogger) {
		this.logger = adLogger;
	}
	
	/**
	 * Messages are dropped when no logger was set.
	 */
	public void log(String tag, String msg) {
		if (this.logger != null) {
			this.logger.log(tag, msg);
		}
	}
	
	@Override
	public void setPrepareListener(PrepareListener listener) {
		this.prepareListener = listener;
	}
	
	@Override
	public void showAd(Activity root, boolean needLoadAfterNoAds, @Nullable Object extra, AdResultListener resultListener) {
		this.listener = resultListener;
		// Only recorded here; nothing is shown by this base method.
		this.pendingShow = needLoadAfterNoAds;
		this.extra = extra;
	}
	
	public void onLoadResult(Activity root, boolean isSuccess) {
		if (prepareListener != null) {
			// Notified on every load result, success or failure, before any pending show.
			prepareListener.onAdLoad(isSuccess);
		}
		if (isSuccess && pendingShow) {
			// Cleared before the call, so the repeated showAd receives false and cannot queue
			// another show; a failed load leaves the flag set for the next result.
			pendingShow = false;
			showAd(root, pendingShow, extra, listener);
		}
	}
	
	public void onRequest() {
		if (prepareListener != null) {
			prepareListener.onRequest();
		}
	}
	
	public void onShow() {
		if (prepareListener != null) {
			prepareListener.onShow();
		}
	}
	
	public void onClick() {
		if (prepareListener != null) {
			prepareListener.onClick();
		}
	}
	
	public void onClose() {
		if (prepareListener != null) {
			prepareListener.onClose();
		}
	}
	
	public void displaySuccess() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onSuccess();
					// Cleared after success, so later outcomes find no listener. displayFail does
					// not clear it, so each failure before a success is reported.
					listener = null;
				}
			}
		});
	}
	
	public void displayFail(final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onFail(msg);
				}
			}
		});
	}
	
	public long getCacheSize() {
		// Defaults for providers with no cache: size 0, and clearing reports success.
		return 0;
	}
	
	public boolean clearCache() {
		return true;
	}
}
