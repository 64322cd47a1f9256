/*
 * Hosts a splash ad and makes sure the caller's SplashCallback.doNext fires at most once per load,
 * whether the ad closes, fails or a timeout expires first. startLoadSplash arms the timeout, then
 * asks SplashAdManager to show the splash, passing this view where a PrepareListener is taken
 * (null when needLoad is false). When ad data arrives, refreshSplashUI makes the view visible and
 * shows the ad. The shown flag, set by onShow, keeps the timeout from ending a displayed ad and
 * makes later loads report ERROR_ALREADY_SHOWN.
 */
package com.talvavia.ad.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talvavia.ad.SplashAdManager;
import com.talvavia.adbase.BaseSplashAd;
import com.talvavia.adbase.model.AdData;
import com.talvavia.adbase.api.PrepareListener;
import com.talvavia.adbase.api.SplashActionListener;

public class SplashView extends FrameLayout implements PrepareListener {

	/**
	 * Codes passed to SplashCallback.onError.
	 */
	private static final int ERROR_NONE_AD_AVAILABLE = 100;
	private static final int ERROR_CANT_REFRESH_UI = 103;
	private static final int ERROR_ALREADY_SHOWN = 104;

	private SplashCallback callback;
	private BaseSplashAd splashAd;
	/**
	 * Set by onShow and never reset, so after any ad shows, every later load on this view ends
	 * with ERROR_ALREADY_SHOWN and doNext.
	 */
	private boolean shown = false;
	/**
	 * Guards doNext so it fires once per load.
	 */
	private boolean finished = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	public SplashView(@NonNull Context context) {
		super(context);
	}

	public SplashView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public void startLoadSplash(String platform, long delay, SplashCallback splashCallback) {
		startLoadSplash(platform, delay, true, splashCallback);
	}

	public void startLoadSplash(String platform, long delay, boolean needLoad, final SplashCallback splashCallback) {
		callback = splashCallback;
		// Reset on each call, so doNext can fire once for each load. An earlier load's timeout is
		// dropped, so it cannot end this one.
		finished = false;
		handler.removeCallbacksAndMessages(null);
		if (shown) {
			notifyError(ERROR_ALREADY_SHOWN);
			finishSplash();
		} else {
			// Timeout of delay ms. It is removed only by the next load, but the shown check, and
			// doNext running at most once, keep it harmless after a show.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!shown) {
						notifyError(ERROR_NONE_AD_AVAILABLE);
						finishSplash();
					}
				}
			}, delay);

			// The view must have been created with an Activity context, or this cast throws
			// ClassCastException.
			final Activity activity = (Activity) getContext();
			splashAd = SplashAdManager.getInstance().showSplash(activity, platform, needLoad ? this : null, SplashView.this, new SplashActionListener() {
				@Override
				public void refreshSplashUI(AdData data) {
					// Ad data that arrives after the timeout, a failure or a close is refused with
					// ERROR_CANT_REFRESH_UI instead of being shown.
					if (finished) {
						notifyError(ERROR_CANT_REFRESH_UI);
					} else {
						setVisibility(VISIBLE);
						// Passing this listener routes the ad's own success or failure back to
						// onSuccess and onFail below.
						splashAd.showAd(activity, false, null, this);
					}
				}

				@Override
				public void onSuccess() {
					if (splashCallback != null) {
						splashCallback.showSuccess();
					}
				}

				@Override
				public void onFail(String msg) {
					// A failure ends the splash without calling onError.
					finishSplash();
				}
			});
		}
	}

	/**
	 * Sets finished after doNext, so a timeout, a failure and a close arriving together still
	 * trigger doNext only once.
	 */
	private void finishSplash() {
		if (!finished) {
			if (callback != null) {
				callback.doNext();
			}
			finished = true;
		}
	}

	private void notifyError(int error) {
		if (callback != null) {
			callback.onError(error);
		}
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onShow() {
		// From here on the pending timeout no longer reports a missing ad.
		shown = true;
	}

	@Override
	public void onClick() {
	}

	@Override
	public void onAdLoad(boolean isSuccess) {
	}

	@Override
	public void onClose() {
		// Closing the ad ends the splash, unless a timeout or failure already did.
		finishSplash();
	}

	public interface SplashCallback {
		void showSuccess();
		void onError(int error);
		void doNext();
	}

}
