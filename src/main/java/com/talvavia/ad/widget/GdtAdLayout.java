/*
 * Shows a full-screen ad view inside a non-cancelable dialog, with either a countdown that reveals
 * a close button when it ends or a close button shown at once. showView stores a callback in the
 * static provider. In multi mode it starts GDTEmptyActivity, whose onCreate calls the provider;
 * otherwise it calls the provider directly with the caller's activity. The callback builds the
 * layout and dialog on that activity. The close button dismisses the dialog, finishes the empty
 * activity in multi mode, clears provider and runs the caller's close runnable. Only one provider
 * is held, so a second showView replaces the first before it runs.
 */
package com.talvavia.ad.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talvavia.libbase.R;

/**
 * gdt整屏广告, 以 Dialog 覆盖全部界面
 */
public class GdtAdLayout extends FrameLayout {
	
	private FrameLayout container;
	private ImageView closeButton;
	private CountDownView countDownView;
	
	public GdtAdLayout(Context context, View contentView, int countdown) {
		super(context);
		setup(contentView, countdown);
	}
	
	private void setup(View contentView, int countdown) {
		// Inflates into this layout itself, so the ids looked up below must exist in that layout
		// resource.
		inflate(getContext(), R.layout.gdt_mode_layout, this);
		container = (FrameLayout) findViewById(R.id.ad_container_view);
		closeButton = (ImageView) findViewById(R.id.ad_close_bt);
		countDownView = (CountDownView) findViewById(R.id.ad_playing_countdown);
		// Setting a listener, even null, marks the view clickable, so touches on it are consumed
		// instead of reaching views behind.
		findViewById(R.id.gdt_empty).setOnClickListener(null);
		
		// With countdown 5 the countdown view shows and the close button waits; with 0 or less the
		// close button shows at once and no countdown starts.
		countDownView.setVisibility(countdown > 0 ? VISIBLE : GONE);
		closeButton.setVisibility(countdown > 0 ? GONE : VISIBLE);
		startCountdown(countdown);
		
		ViewGroup.LayoutParams frameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		if (contentView != null) {
			ViewGroup oldContentParent = (ViewGroup) contentView.getParent();
			if (oldContentParent != null) {
				// removeAllViews detaches contentView from its old parent, along with any
				// siblings, since addView rejects a child that already has a parent.
				oldContentParent.removeAllViews();
			}
		}
		container.addView(contentView, frameParams);
	}
	
	private void startCountdown(int countdown) {
		if (countdown > 0) {
			countDownView.setMaxProgress(countdown);
			// Posted so the countdown starts on the UI thread once this view is attached.
			post(new Runnable() {
				@Override
				public void run() {
					countDownView.start(new Runnable() {
						@Override
						public void run() {
							countDownView.setVisibility(GONE);
							// The close button appears 500 ms after the countdown view is hidden.
							postDelayed(new Runnable() {
								@Override
								public void run() {
									closeButton.setVisibility(VISIBLE);
								}
							}, 500);
						}
					});
				}
			});
		}
	}
	
	/**
	 * Usable only after construction, because closeButton is found during setup.
	 */
	public void setCloseListener(OnClickListener closeListener) {
		closeButton.setOnClickListener(closeListener);
	}
	
	public interface ActivityReadyCallback {
		void activityReady(Activity activity);
	}
	/**
	 * Static, so one pending callback is shared between showView and GDTEmptyActivity; only the
	 * close click clears it.
	 */
	public static ActivityReadyCallback provider = null;
	
	/** 显示gdt */
	public static void showView(final Activity activity, final View contentView, final int countdown, final Runnable closeListener, final boolean isMulti) {
		provider = new ActivityReadyCallback() {
			@Override
			public void activityReady(final Activity gdtActivity) {
				// gdtActivity is the empty activity in multi mode, or the caller's activity
				// otherwise.
				GdtAdLayout viewGroup = new GdtAdLayout(gdtActivity, contentView, countdown);
				final Dialog dialog = createDialog(viewGroup);
				final Window window = dialog.getWindow();
				viewGroup.setCloseListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (window != null) {
							// Removes the not-focusable flag added after show before the dialog is
							// dismissed.
							window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
						}
						dialog.dismiss();
						if (isMulti) {
							// Only in multi mode did showView start a separate activity, so only
							// then is it finished here.
							gdtActivity.finish();
						}
						provider = null;
						if (closeListener != null) {
							closeListener.run();
						}
					}
				});
				dialog.show();
				if (window != null) {
					window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				}
			}
		};
		// 先启动空 Activity，由其回调 provider
		if (isMulti) {
			// The empty activity's onCreate then calls provider.activityReady with itself.
			activity.startActivity(new Intent(activity, GDTEmptyActivity.class));
		} else {
			provider.activityReady(activity);
		}
	}
	
	/**
	 * Overload with no countdown, so the close button is visible from the start.
	 */
	public static void showView(Activity activity, View contentView, Runnable closeListener, boolean isMulti) {
		showView(activity, contentView, 0, closeListener, isMulti);
	}
	
	private static Dialog createDialog(View contentView) {
		// The view's context is the activity passed to activityReady, so the dialog belongs to
		// that activity.
		Dialog dialog = new TransparentDialog(contentView.getContext(), R.style.Dialog_GDT);
		dialog.setContentView(contentView);
		// Neither back nor outside touches dismiss it; only the close button does.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
