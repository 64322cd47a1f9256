// Stand-in for the ad network SDK: the dislike dialog of an ad and its callback. The dialog lists
// a few plain reasons; choosing one reports it, closing the dialog reports a cancel.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class TTAdDislike {
    private static final String[] REASONS = {"不感兴趣", "内容重复", "广告太多"};
    private final Activity activity;
    private DislikeInteractionCallback callback;

    TTAdDislike(Activity activity) {
        this.activity = activity;
    }

    public void setDislikeInteractionCallback(DislikeInteractionCallback callback) {
        this.callback = callback;
    }

    /** Without an activity (a dialog supplied by the app) there is nothing to show. */
    public void showDislikeDialog() {
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle("不喜欢此广告")
                .setItems(REASONS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) callback.onSelected(which, REASONS[which]);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) callback.onCancel();
                    }
                }).show();
    }

    public interface DislikeInteractionCallback {
        void onCancel();

        void onSelected(int position, String value);
    }
}
