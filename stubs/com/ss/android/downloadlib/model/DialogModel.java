// Stand-in for the ad SDK's download library: what an alert dialog shows.
package com.ss.android.downloadlib.model;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

public class DialogModel {
    public Context context;
    public String title;
    public String message;
    public String positiveButtonText;
    public String negativeButtonText;
    public boolean cancelOnTouchOutside;
    public Drawable icon;
    public DialogCallback callback;
    /** A custom view, used instead of the texts when set. */
    public View customView;

    public interface DialogCallback {
        void onPositiveClick(DialogInterface dialog);

        void onNegativeClick(DialogInterface dialog);

        void onCancel(DialogInterface dialog);
    }
}
