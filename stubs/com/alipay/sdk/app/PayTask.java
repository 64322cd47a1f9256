// Stand-in for the billing (Alipay) SDK: takes over the cashier page's Alipay links (alipays://,
// or an alipay.com page carrying an order) and answers unpaid: the payer cancelled ("6001"). No
// payment can be made here; only a test may set the answer with setResultCodeForTest.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {
    private static String resultCode = "6001";
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only. */
    public static void setResultCodeForTest(String code) {
        resultCode = code;
    }

    /**
     * @return true when the link is an Alipay payment this SDK handles; the callback then gets the
     * result on the main thread.
     */
    public boolean payInterceptorWithUrl(String url, boolean showLoading, final H5PayCallback callback) {
        boolean isAlipay = url != null && (url.startsWith("alipays://")
                || (url.contains("alipay.com") && url.contains("out_trade_no")));
        if (!isAlipay) {
            return false;
        }
        final String code = resultCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(new H5PayResultModel(code));
            }
        });
        return true;
    }
}
