// Stand-in for the captcha SDK: instead of the slider it shows a plain dialog whose confirm button
// passes the check and whose cancel button fails it (error 1). A passed check is kept for the
// sign-in SDK, which lets the next code request through with it (consumePass).
package com.bytedance.bdturing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class BdTuring {
    private static final BdTuring instance = new BdTuring();
    private BdTuringConfig config;
    private static boolean passed;

    public static BdTuring getInstance() {
        return instance;
    }

    public BdTuring init(BdTuringConfig config) {
        this.config = config;
        return this;
    }

    /** True once per passed check. */
    public static synchronized boolean consumePass() {
        boolean was = passed;
        passed = false;
        return was;
    }

    public void showVerifyDialog(Activity activity, final int type, final BdTuringCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("请完成安全验证")
                .setCancelable(false)
                .setPositiveButton("验证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        passed = true;
                        String appId = config != null ? config.appId : "";
                        callback.onSuccess(0, appId + "-" + type + "-" + System.currentTimeMillis(), null);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onFail(1);
                    }
                })
                .show();
    }
}
