package com.ss.union.login.sdk.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.network.NameValuePair;
import com.ss.union.gamecommon.network.NetworkClient;
import com.ss.union.gamecommon.util.ActivityWindowHelper;
import com.ss.union.gamecommon.util.DelayHandler;
import com.ss.union.gamecommon.util.FragmentBackHelper;
import com.ss.union.gamecommon.util.LogUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.LoginConstants;
import com.ss.union.login.sdk.event.AdEventLogger;

import app.account.core.AccountManager;
import com.ss.union.gamecommon.util.AppUtils;
import light.core.base.lib.app.common.web.view.WebViewConfigurator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayFragment extends BasePageFragment implements FragmentBackHelper.BackPressHandler {

    private Activity activity;
    private WebView webView;
    private TextView titleView2;
    private LinearLayout loadFailLayout;
    private Button reloadButton;
    private ProgressBar progressBar;

    /**
     * Both are read from arguments in onActivityCreated; orderNo is sent as order_no in the status
     * query, and referUrl serves both as the Referer header and as the base URL of the redirect
     * script page.
     */
    String orderNo;
    String referUrl;

    /**
     * reloading is set by the reload button and cleared by showLoadFail, and while it is true
     * onPageStarted leaves the failure layout showing; loadFailed is set by showLoadFail, stops
     * onPageFinished from hiding that layout, and is cleared by reload.
     */
    boolean reloading = false;
    boolean loadFailed = false;
    // 1: Alipay intercepted, 2: WeChat app launched; -1 until a payment starts
    int payWay = -1;

    /**
     * Payload of message 2: success, or an errorCode and errorMsg; handleMsg reports errorCode 104
     * as a cancel and every other code as 102.
     */
    static class PayResult {
        boolean success;
        String errorMsg;
        int errorCode;
    }

    /**
     * Runs on a new Thread started in onResume, so it uses the blocking syncPost2 and touches no
     * views; it posts its outcome as message 2 through pageHelper. The request carries type
     * CLIENT, app_id, user_id, token and order_no.
     */
    private Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
            queryParams.add(new NameValuePair("type", "CLIENT"));
            queryParams.add(new NameValuePair("app_id", GameSdkManager.getInstance().getAppId()));
            queryParams.add(new NameValuePair ("user_id", AccountManager.getInstance().getUserId()));
            queryParams.add(new NameValuePair("token", AccountManager.getInstance().getToken()));
            queryParams.add(new NameValuePair("order_no", orderNo));
            try {
                String response = NetworkClient.getInstance().syncPost2(LoginConstants.ORDER_QUERY_URL, queryParams);
                // An empty response posts nothing, so the activity stays open with no result set.
                if (TextUtils.isEmpty(response)) {
                    Log.e("LGPayFragment", "run: response is null " );
                    return;
                }
                JSONObject respObj = new JSONObject(response);
                String respMsg = respObj.optString("message");
                JSONObject dataObj = respObj.optJSONObject("data");
                // Any message other than success counts as a request failure: error_code and
                // error_msg come from data when it is present, otherwise the default 102 and the
                // fallback text are used; optInt gives 0 if data has no error_code.
                if (!"success".equals(respMsg)) {
                    String errorMsg = "创建订单接口请求失败,未获取到失败信息!";
                    int errorCode = 102;
                    if (dataObj != null) {
                        errorCode = dataObj.optInt("error_code");
                        errorMsg = dataObj.optString("error_msg");
                    }
                    notifyFail(errorCode, errorMsg);
                } else {
                    // On success only the trade status PAID counts as paid; any other status S is
                    // posted as code 104 with message S, which handleMsg then reports as a cancel
                    // with error_msg "104:S".
                    String tradeStatus = dataObj.optString("trade_status");
                    if ("PAID".equals(tradeStatus)) {
                        notifyPaid();
                    } else {
                        notifyFail(104, tradeStatus);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                notifyFail(102, "订单查询结果解析出错:" + e1.getMessage());
            } catch (Exception e2) {
                notifyFail(102, "订单查询接口请求出错:" + e2.getMessage());
            }
        }
        // Both notifiers post nothing when pageHelper is null, so no result is set in that case.
        private void notifyPaid() {
            if (pageHelper != null) {
                Message message = new Message();
                message.what = 2;
                PayResult result = new PayResult();
                result.success = true;
                message.obj = result;
                pageHelper.sendMessage(message);
            }
        }
        private void notifyFail(int errorCode, String errorMsg) {
            if (pageHelper != null) {
                Message message = new Message();
                message.what = 2;
                PayResult result = new PayResult();
                result.success = false;
                result.errorCode = errorCode;
                result.errorMsg = errorMsg;
                message.obj = result;
                pageHelper.sendMessage(message);
            }
        }
    };

    // The script redirect for wx.tenpay.com is only loaded once
    boolean htmlPending = true;

    @Override
    public void handleMsg(Message msg) {
        // A missing or finishing activity drops the message, since there is no activity left to
        // set a result on or finish.
        Activity act = getActivity();
        if (act == null || act.isFinishing()) {
            return;
        }
        switch (msg.what) {
            // Result from the PayTask callback, reported with pay_way 1. Going by the messages
            // written here, 6001 is a user cancel (error_code 104, RESULT_CANCELED) and 9000 is
            // success (error_code 0, RESULT_OK); any other code is reported as 102 with the raw
            // code as error_msg. A null result is ignored and the activity stays open.
            case 1:
                H5PayResultModel result = (H5PayResultModel)msg.obj;
                if (result != null) {
                    String code = result.getResultCode();
                    if ("6001".equals(code)) {
                        AdEventLogger.onEvent("Light_GAME", "click_button", "click_cancel_pay", 6001);
                        Intent intent1 = new Intent();
                        intent1.putExtra("result_code", "result_pay");
                        intent1.putExtra("error_code", 104);
                        intent1.putExtra("error_msg", "6001:用户中途取消");
                        intent1.putExtra("pay_way", 1);
                        act.setResult(Activity.RESULT_CANCELED, intent1);
                        act.finish();
                    } else if ("9000".equals(code)) {
                        AdEventLogger.onEvent("Light_GAME", "pay_result", "client_pay_result", "success", 9000);
                        Intent intent2 = new Intent();
                        intent2.putExtra("result_code", "result_pay");
                        intent2.putExtra("error_code", 0);
                        intent2.putExtra("error_msg", "9000:支付成功");
                        intent2.putExtra("pay_way", 1);
                        act.setResult(Activity.RESULT_OK, intent2);
                        act.finish();
                    } else {
                        try {
                            // parseInt only feeds the fail event; a code that is not numeric skips
                            // the event, but the result is still set and the activity finished.
                            int errorCode = Integer.parseInt(code);
                            AdEventLogger.onEvent("Light_GAME", "pay_result", "client_pay_result", "fail", errorCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent3 = new Intent();
                        intent3.putExtra("result_code", "result_pay");
                        intent3.putExtra("error_code", 102);
                        intent3.putExtra("error_msg", code);
                        intent3.putExtra("pay_way", 1);
                        act.setResult(Activity.RESULT_CANCELED, intent3);
                        act.finish();
                    }
                }
                break;
            // Result of the server query, reported with pay_way 2. Success gives RESULT_OK with
            // error_code 0; a failure keeps 104 as a cancel and maps every other code to 102,
            // while error_msg keeps the original code. For example, errorCode 5 with message x
            // gives error_code 102 and error_msg "5:x".
            case 2:
                PayResult result2 = (PayResult)msg.obj;
                if (result2.success) {
                    AdEventLogger.onEvent("Light_GAME", "pay_result", "client_pay_result", "success", 0);
                    Intent i = new Intent();
                    i.putExtra("result_code", "result_pay");
                    i.putExtra("error_code",0);
                    i.putExtra("error_msg", "PAID" + ":支付成功");
                    i.putExtra("pay_way", 2);
                    act.setResult(Activity.RESULT_OK,i);
                    act.finish();
                } else {
                    String code = result2.errorCode + ":" + result2.errorMsg;
                    Intent intent = new Intent();
                    intent.putExtra("result_code", "result_pay");
                    if (result2.errorCode == 104) {
                        AdEventLogger.onEvent("Light_GAME", "click_button", "click_cancel_pay", result2.errorMsg);
                        intent.putExtra("error_code",104);
                    } else {
                        AdEventLogger.onEvent("Light_GAME", "pay_result", "client_pay_result", "fail", result2.errorCode);
                        intent.putExtra("error_code",102);
                    }
                    intent.putExtra("error_msg", code);
                    intent.putExtra("pay_way", 2);
                    act.setResult(Activity.RESULT_CANCELED,intent);
                    act.finish();
                }
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Needs arguments to be set, as newInstance does, and views from onCreateView, since
        // titleView2 is used directly; backView is used only when it is non-null.
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        if (activity == null) {
            return;
        }
        Bundle bundle = getArguments();
        String loadUrl = bundle.getString("extra_url");
        orderNo = bundle.getString("extra_order");
        referUrl = bundle.getString("extra_refer");
        String title = bundle.getString("extra_title");
        if (!TextUtils.isEmpty(title)) {
            titleView2.setText(title);
        }
        if (backView != null) {
            // The back arrow cancels with error_code 104 and sets no pay_way extra, the same
            // result handleBackPress gives.
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdEventLogger.onEvent("Light_GAME", "click_button", "click_cancel_pay");
                    Intent intent = new Intent();
                    intent.putExtra("result_code", "result_pay");
                    intent.putExtra("error_code", 104);
                    intent.putExtra("error_msg", "用户点击返回按钮取消支付");
                    activity.setResult(Activity.RESULT_CANCELED, intent);
                    activity.finish();
                }
            });
        }
        // applyTheme runs before loadUrl so that the custom clients and the mixed-content setting
        // already apply to the first page.
        applyTheme();
        if (!TextUtils.isEmpty(loadUrl)) {
            webView.loadUrl(loadUrl);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The setup call is paired with ActivityWindowHelper.release in onDestroy; a failure
            // is only printed and the page still opens.
            ActivityWindowHelper.setup(getActivity(), -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdEventLogger.onEvent("Light_GAME", "window_show", "cashier_desk_window");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getInstance().getResId("layout", "lg_tt_ss_browser_fragment_layout"), container, false);
        webView = (WebView)v.findViewById(ResourceUtils.getInstance().getResId("id", "ss_webview"));
        titleView2 = (TextView)v.findViewById(ResourceUtils.getInstance().getResId("id", "title"));
        loadFailLayout = (LinearLayout)v.findViewById(ResourceUtils.getInstance().getResId("id", "ll_loading_fail"));
        reloadButton = (Button)v.findViewById(ResourceUtils.getInstance().getResId("id", "btn_reload"));
        progressBar = (ProgressBar)v.findViewById(ResourceUtils.getInstance().getResId("id", "progress_bar"));
        // Reload clears loadFailed first so onPageFinished can hide the failure layout again, and
        // sets reloading so onPageStarted leaves that layout up until then.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloading = true;
                loadFailed = false;
                webView.reload();
                showWebView();
            }
        });
        return v;
    }

    private void applyTheme() {
        // Mixed content is blocked only from API 21 on, where the setting exists; PayWebViewClient
        // routes navigation and PayWebChromeClient drives the progress bar.
        WebViewConfigurator.with(getActivity()).setEnabled(true).apply(webView);
        WebSettings settings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new PayWebViewClient());
        webView.setWebChromeClient(new PayWebChromeClient());
    }

    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Called by both onReceivedError overloads; it sets the two flags that onPageStarted and
     * onPageFinished check.
     */
    private void showLoadFail() {
        webView.setVisibility(View.GONE);
        loadFailLayout.setVisibility(View.VISIBLE);
        reloading = false;
        loadFailed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy, any throwable from destroy is swallowed, and the
        // field is cleared so the WebView is not destroyed again.
        if (webView != null) {
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable t) {
            }
            webView = null;
        }
        try {
            ActivityWindowHelper.release(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("LGPayFragment", "onPause: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("LGPayFragment", "onResume: the pay way --- " + payWay);
        // Back from the WeChat app: ask the server for the order state
        if (payWay == 2) {
            new Thread(queryRunnable).start();
        }
    }

    class PayWebViewClient extends WebViewClient {
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (LogUtils.isDebug()) {
                LogUtils.debug("LGPayFragment", "doUpdateVisitedHistory " + view.getUrl() + " " + url + " " + isReload);
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }
        @Override
        public void onLoadResource(WebView view, String url) {
            LogUtils.verbose("LGPayFragment", "onLoadResource " + url);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.debug("LGPayFragment", "onPageFinished:" + url);
            super.onPageFinished(view, url);
            // The failure layout is hidden only when the last load did not fail; hiding the
            // progress bar is left to updateProgress.
            if (!loadFailed) {
                loadFailLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtils.debug("LGPayFragment", "onPageStarted " + url);
            progressBar.setVisibility(View.VISIBLE);
            // A new page start hides an old failure layout, except during a reload, where
            // onPageFinished decides instead.
            if (loadFailLayout.getVisibility() == View.VISIBLE && !reloading) {
                loadFailLayout.setVisibility(View.GONE);
            }
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.error("LGPayFragment", "errorCode: " + errorCode + " description: " + description + "failingUrl: " + failingUrl);
            // Before API 23 this callback is the only error signal, so it shows the failure
            // layout; from API 23 on, the request-based overload handles errors, and its super
            // call forwards main-frame errors here, so the version check avoids handling them
            // twice.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                showLoadFail();
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures replace the page; a failing image or script leaves it as
            // is.
            if (request.isForMainFrame()) {
                showLoadFail();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("LGPayFragment", "shouldOverrideUrlLoading: url --" + url);
            if (url.startsWith("weixin://")) {
                payWay = 2;
                if (AppUtils.isInstalled(getActivity(), "com.tencent.mm")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e1) {
                        ToastUtils.showToast(getActivity(), "尚未安装微信,请使用其他方式支付");
                    } catch (Exception e2) {}
                } else {
                    ToastUtils.showToast(getActivity(), "尚未安装微信,请使用其他方式支付");
                }
                return true;
            }
            PayTask task = new PayTask(getActivity());
            boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                @Override
                public void onPayResult(H5PayResultModel result) {
                    DelayHandler pageHelper1 = pageHelper;
                    if (pageHelper1 != null) {
                        Message msg = Message.obtain(pageHelper1, 1, result);
                        msg.sendToTarget();
                    }
                }
            });
            if (isIntercepted) {
                payWay = 1;
            }
            // Only http and https URLs are loaded manually; other schemes that PayTask did not
            // take are dropped by the final return true.
            if (url.startsWith("http") || url.startsWith("https")) {
                if (url.contains("wx.tenpay.com")) {
                    // On Android 4.4.3 and 4.4.4 the tenpay URL is reached, only the first time,
                    // through a script page loaded with referUrl as base URL, and returning false
                    // lets the WebView also go on with the URL itself; other releases load it with
                    // an explicit Referer header.
                    if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                        // Redirect through a script page whose base URL is the refer URL
                        if (htmlPending) {
                            view.loadDataWithBaseURL(referUrl, "<script>window.location.href=" + JSONObject.quote(url) + ";</script>", "text/html", "utf-8", null);
                            htmlPending = false;
                        }
                        return false;
                    } else {
                        Map<String, String> extraHeaders = new HashMap<String, String>(1);
                        extraHeaders.put("Referer", referUrl);
                        view.loadUrl(url, extraHeaders);
                    }
                } else {
                    // Intercepted URLs are left to PayTask and not loaded in the WebView.
                    if (!isIntercepted) {
                        view.loadUrl(url);
                    }
                }
            }
            return true;
        }
    }

    class PayWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            LogUtils.verbose("LGPayFragment", "onProgressChanged:" + newProgress);
            // Each progress step goes to updateProgress, which hides the bar at 100.
            updateProgress(newProgress);
        }
    }

    @Override
    public boolean handleBackPress() {
        // Gives the same cancel result as the back arrow, error_code 104 with no pay_way, and
        // returns false after finishing the activity.
        AdEventLogger.onEvent("Light_GAME", "click_button", "click_cancel_pay");
        Intent intent = new Intent();
        intent.putExtra("result_code", "result_pay");
        intent.putExtra("error_code", 104);
        intent.putExtra("error_msg", "用户点击返回按钮取消支付");
        activity.setResult(Activity.RESULT_CANCELED, intent);
        activity.finish();
        return false;
    }

    private void updateProgress(int newProgress) {
        progressBar.setProgress(newProgress);
        // Once progress reaches 100 the bar is hidden; showWebView and onPageStarted make it
        // visible again.
        if (newProgress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public static PayFragment newInstance(String url, String order, String referer, String title) {
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(url)) {
            args.putString("extra_url", url);
        }
        if (!TextUtils.isEmpty(referer)) {
            args.putString("extra_refer", "http://www." + referer);
        }
        if (!TextUtils.isEmpty(order)) {
            args.putString("extra_order", order);
        }
        if (!TextUtils.isEmpty(title)) {
            args.putString("extra_title", title);
        }
        PayFragment fragment = new PayFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
