/*
 * A full-screen activity with no content of its own that hands itself to GdtAdLayout.provider once
 * created, so the ad dialog can be built on it. It hides the navigation bar on create, on resume
 * and on each focus change. It forwards pause, resume and back presses to whatever ActivityBridge
 * is held in mActivityBridge.
 */
package com.talvavia.ad.widget;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talvavia.ad.util.ScreenUtil;

/**
 * 全屏的空 Activity，创建后通知 GdtAdLayout.provider
 */
public class GDTEmptyActivity extends Activity {
	
	/**
	 * Nothing in this class assigns it, so lifecycle forwarding happens only once another object
	 * sets it.
	 */
	public ActivityBridge mActivityBridge;
	
	public interface ActivityBridge {
		void onPause();
		void onResume();
		/**
		 * Returns true when the press was handled, which stops the default back handling.
		 */
		boolean onBackPressed();
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenUtil.autoHideBottomUIMenu(this);
		hideSystemUi();
		// provider is the static callback set by GdtAdLayout.showView; if showView did not run
		// first it is null and the activity stays empty.
		if (GdtAdLayout.provider != null) {
			GdtAdLayout.provider.activityReady(this);
		}
	}
	
	protected  void hideSystemUi() {
		// API 12 to 18 hide the navigation bar through the decor view. From API 19 the immersive
		// flag is added, so ordinary touches do not bring the bar back. API 11 and below are left
		// unchanged.
		if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= 19) {
			//for new api versions.
			Window window = this.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
			window.setAttributes(params);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Applied again on every focus change, so the bar is hidden again after focus returns.
		hideSystemUi();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mActivityBridge != null) {
			mActivityBridge.onPause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ScreenUtil.autoHideBottomUIMenu(this);
		hideSystemUi();
		if (mActivityBridge != null) {
			mActivityBridge.onResume();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Default back handling runs only when no bridge is set or the bridge returns false.
		if (mActivityBridge == null || !mActivityBridge.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
