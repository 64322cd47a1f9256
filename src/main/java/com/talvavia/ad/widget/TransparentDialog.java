/*
 * A dialog that hides the system navigation UI and is created not focusable. show does nothing
 * when its context is not an Activity or that activity is finishing. After showing, it clears the
 * not-focusable flag on a later turn of the calling thread's message loop.
 */
package com.talvavia.ad.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import com.talvavia.ad.util.ScreenUtil;
import com.talvavia.libbase.R;

public class TransparentDialog extends Dialog {

	private Context context;

	public TransparentDialog(@NonNull Context context) {
		this(context, R.style.Dialog_transparent);
	}
	
	public TransparentDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;

		ScreenUtil.hideBottomUIMenu(this);
		if (getWindow() != null) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}

		ScreenUtil.autoHideBottomUIMenu(this);
	}

	@Override
	public void show() {
		try {
			// A context that is not an Activity makes this cast throw; the catch then skips
			// showing, as does a finishing activity.
			boolean isFinishing = ((Activity) context).isFinishing();
			if (isFinishing) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		super.show();
		// Handler() binds to the calling thread's looper, so show must run on a looper thread; the
		// flag is cleared one message after the window is shown.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				try {
					if (getWindow() != null) {
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					}
				}
				catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
