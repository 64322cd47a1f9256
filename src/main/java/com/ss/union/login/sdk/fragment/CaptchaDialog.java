/*
 * Builds the captcha dialog in code and reports the user's choice through the Callback given to
 * newInstance. onCreateDialog creates the image, input and error views and draws the current image
 * at once. A later update redraws straight away only when those views exist; before that the
 * values are just stored and drawn when the dialog is built. The confirm button passes the typed
 * text with action code 0, and the neutral button asks for a new image.
 */
package com.ss.union.login.sdk.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Picture captcha the server may ask for before a login goes on: shows the image (base64) and
 * sends the typed code, or asks for a new image.
 */
public class CaptchaDialog extends DialogFragment {
    /**
     * Both methods are called from the dialog's buttons, and an AlertDialog closes itself after
     * either button is pressed.
     */
    public interface Callback {
        void onVerify(String code, int actionCode);

        void onResend();
    }

    /**
     * Base64 text of the image; a value that cannot be decoded leaves the image empty.
     */
    private String captcha;
    private String errorMsg;
    /**
     * Must be set before a button is pressed; newInstance sets it.
     */
    private Callback callback;
    private ImageView imageView;
    private TextView errorView;

    public static CaptchaDialog newInstance(String captcha, String requestInfo, Callback callback) {
        CaptchaDialog dialog = new CaptchaDialog();
        dialog.captcha = captcha;
        dialog.callback = callback;
        return dialog;
    }

    /**
     * Shows a new image and the error of the last try.
     */
    public void update(String captcha, String errorMsg) {
        this.captcha = captcha;
        this.errorMsg = errorMsg;
        // Before onCreateDialog the views are null, so this only stores the values and leaves the
        // drawing to onCreateDialog.
        if (imageView != null) {
            showCaptcha();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(getActivity());
        errorView = new TextView(getActivity());
        final EditText input = new EditText(getActivity());
        input.setHint("请输入图中的字符");
        layout.addView(imageView);
        layout.addView(input);
        layout.addView(errorView);
        showCaptcha();
        return new AlertDialog.Builder(getActivity())
                .setTitle("请输入验证码")
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text goes out as typed, possibly empty; 0 is the only action code
                        // this dialog sends.
                        callback.onVerify(input.getText().toString(), 0);
                    }
                })
                .setNeutralButton("换一张", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResend();
                    }
                })
                .create();
    }

    private void showCaptcha() {
        try {
            // A null or malformed string throws here and the catch clears the image instead of
            // crashing; bytes that are not a picture give a null bitmap, which also shows nothing.
            byte[] image = Base64.decode(captcha, Base64.DEFAULT);
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        } catch (Exception e) {
            imageView.setImageBitmap(null);
        }
        // A null or empty error clears any message left from an earlier try.
        errorView.setText(TextUtils.isEmpty(errorMsg) ? "" : errorMsg);
    }
}
