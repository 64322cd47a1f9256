// Stand-in for the ad SDK's download library: the host's dialog and toast factory.
package com.ss.android.downloadlib.config;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ss.android.downloadlib.model.DialogModel;
import com.ss.android.downloadlib.model.DownloadModel;

public interface DownloadUiFactory {
    Dialog showAlertDialog(DialogModel dialogModel);

    void showToastWithDuration(int type, Context context, DownloadModel model, String text, Drawable icon, int duration);
}
