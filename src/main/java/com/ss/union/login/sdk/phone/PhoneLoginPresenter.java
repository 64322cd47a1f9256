/*
 * Requests SMS login codes for "area-number" strings and reports each outcome back to a
 * PhoneLoginView. The constructor calls init, which creates the account API and the slider captcha
 * manager. sendCode shows loading, hides the keyboard and starts the request. Its callback routes
 * a sent code to onCodeSent, which pushes SmsCodeFragment with the area, number and retry time. A
 * captcha demand goes to onNeedCaptcha, whose slider success leads through resendCode to
 * view.resendCode, which submits the number again. Errors go to onError, which shows the server
 * message. Every branch hides the loading dialog and logs an event.
 */
package com.ss.union.login.sdk.phone;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.bdturing.BdTuring;
import com.bytedance.bdturing.BdTuringCallback;
import com.bytedance.bdturing.BdTuringConfig;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.util.CommonUtils;
import com.ss.union.gamecommon.util.LogUtils;
import com.ss.union.login.sdk.fragment.SmsCodeFragment;
import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.sdk.views.KeyboardUtils;

import lib.account.sdk.core.api.AccountApi;
import lib.account.sdk.core.api.response.ApiResponse;
import lib.account.sdk.core.api.response.BaseApiResponse;
import lib.account.sdk.core.mobile.callback.sms.SendCodeCallback;
import lib.account.sdk.core.mobile.data.SendCodeData;

import app.log.GameLog;

import org.json.JSONObject;

/**
 * Requests the SMS code for a phone number. When onNeedCaptcha runs, it shows a slider check and
 * resends after it passes.
 */
public class PhoneLoginPresenter implements PhonePresenter {

    /**
     * Created in init; sendCode checks it for null before sending.
     */
    AccountApi accountApi;
    private Context context;
    private PhoneLoginView view;
    /**
     * Stays null if initSliderVerification throws; onNeedCaptcha checks for that.
     */
    BdTuring captchaManager;
    protected String actionType;

    /**
     * Fixed channel value sent with the send-success and resend events.
     */
    private int sendChannel = 1;

    public PhoneLoginPresenter(Context context, PhoneLoginView view, String actionType) {
        this.context = context;
        this.view = view;
        this.actionType = actionType;
        // Runs in the constructor, so the API and the captcha manager are set up before the first
        // sendCode.
        init();
    }

    /**
     * A failure here is only logged. captchaManager then stays null, and the slider step in
     * onNeedCaptcha is skipped.
     */
    private void initSliderVerification() {
        try {
            LogUtils.logDebug("NormalLoginPresenter", "initSliderVerificationCodeSDK: getAppID ---" + AppLog.getAid());
            // The config takes the app, device and install ids from AppLog, the channel and app
            // version from GameSdkManager, and the device locale's language, with the region set
            // to China.
            BdTuringConfig config = new BdTuringConfig.Builder()
                    .setAppId(AppLog.getAid())
                    .setChannel(GameSdkManager.getInstance().getChannel())
                    .setSdkVersion("1.6.2")
                    .setLanguage(context.getResources().getConfiguration().locale.getLanguage())
                    .setAppVersion(GameSdkManager.getInstance().getVersion())
                    .setRegionType(BdTuringConfig.RegionType.REGION_CHINA)
                    .setDeviceId(AppLog.getDid())
                    .setInstallId(AppLog.getIid())
                    .setContext(context.getApplicationContext())
                    .build(1105);
            captchaManager = BdTuring.getInstance().init(config);
        } catch (Exception e) {
            Log.e("BdTuringConfig", Log.getStackTraceString(e));
        }
    }

    @Override
    public void sendCode(final String mobile) {
        // The full number is written to the log only when debug logging is on.
        if (LogUtils.isDebugEnabled()) {
            Log.e("NormalLoginPresenter", "sendCode: mobile--->" + mobile);
        }
        view.showLoadingDialog();
        // Without an API instance no request is sent.
        if (accountApi == null) {
            return;
        }
        KeyboardUtils.hideKeyboard(context);
        accountApi.sendCode(mobile, null, 24, new SendCodeCallback() {

            public void onNeedCaptcha(final ApiResponse<SendCodeData> response) {
                Log.e("NormalLoginPresenter", "onNeedSecureCaptcha: accountAPI.sendCode needSecureCaptcha==" + response.needSecureCaptcha);
                // Loading is hidden first, so the slider dialog is not shown on top of the
                // progress indicator.
                view.hideLoading();

                int errorCode = 1105;
                // A captcha demand is logged as a failed phone login, with the log id taken from
                // the response extras.
                AdEventLogger.onEvent("Light_GAME", "login_other_account_fail", "other_phone", "manual", 3, errorCode, getLogId(response));

                final int actionTypeValue = getActionTypeValue();
                AdEventLogger.onEvent("Light_GAME", "verification_code", "new_show_slider_verification_code", 0, actionTypeValue);

                if (captchaManager != null) {
                    // Casts context to Activity, so the presenter must be built with an activity
                    // context. The fragment passes getContext(), which is its host activity.
                    captchaManager.showVerifyDialog((Activity) context, 2, new BdTuringCallback() {
                        @Override
                        public void onFail(int error) {
                            // A failed slider is only logged; nothing is resent and the loading
                            // dialog is already hidden.
                            AdEventLogger.onEvent("Light_GAME", "slide_verification_code_result", "new_slide_verification_code_fail", error, actionTypeValue);
                            logAccount("showSliderVerification() dialogOnError error:" + error);
                        }

                        @Override
                        public void onSuccess(int code, String msg, String value) {
                            logAccount("showSliderVerification() dialogOnResult suc:" + code + ",mobile:" + value);
                            AdEventLogger.onEvent("Light_GAME", "slide_verification_code_result", "new_slide_verification_code_success", 0, actionTypeValue);
                            // Passes response.data.failCode and a null mobile to resendCode, which
                            // forwards both to view.resendCode.
                            resendCode(null, response.data.failCode);
                        }
                    });
                }
            }

            public void onCodeSent(ApiResponse<SendCodeData> response) {
                Log.e("NormalLoginPresenter", "onSuccess: accountAPI.sendCode==");
                view.hideLoading();

                AdEventLogger.onEvent("Light_GAME", "phone_send_message", "success", "phone_page", 0, sendChannel);

                // fall back to 30 when the response carries no retry time
                int preTime;
                if (response != null && response.data != null) {
                    preTime = response.data.retryTime;
                } else {
                    preTime = 30;
                }

                // Index 0 of the split is the area and index 1 the number; for example
                // "+86-12345678901" gives "+86" and "12345678901". The current time goes along
                // with the retry seconds.
                view.pushFragment(FragmentBuilder.create(SmsCodeFragment.class)
                        .put("mobile", mobile.split("-")[1])
                        .put("area", mobile.split("-")[0])
                        .put("retry_time", preTime)
                        .put("current_time", System.currentTimeMillis())
                        .put("index", 3)
                        .put("action_type", actionType)
                        .build());
                GameLog.fbSmsSendSuc();
            }

            // The dispatch methods forward the untyped response to the typed handlers above.
            @Override
            public void dispatchNeedCaptcha(BaseApiResponse response) {
                onNeedCaptcha((ApiResponse<SendCodeData>) response);
            }

            @Override
            public void dispatchSuccess(BaseApiResponse response) {
                onCodeSent((ApiResponse<SendCodeData>) response);
            }

            @Override
            public void onError(ApiResponse<SendCodeData> response, int code) {
                String desc;
                int errorCode;
                Log.e("NormalLoginPresenter", "onError: accountAPI.sendCode error =" + code + " msg =" + response.errorMsg);
                view.hideLoading();

                // Logs the callback's code as the failure code, together with the response's log
                // id.
                AdEventLogger.onEvent("Light_GAME", "login_other_account_fail", "other_phone", "manual", 3, code, getLogId(response));

                // The error is shown only when the response carries data, and it uses the data's
                // own code and message rather than the callback's code.
                if (response != null && response.data != null) {
                    desc = response.data.errorMsg;
                    errorCode = response.data.errorCode;
                    view.showSendCodeError(errorCode, desc);
                }
            }

        });
    }

    public void init() {
        accountApi = AccountApi.create(context.getApplicationContext());
        initSliderVerification();
    }

    public void logAccount(String msg) {
        GameLog.i("LightGameLog", "fun_account 账号", msg);
    }

    protected void resendCode(String mobile, int code) {
        // The resend is logged before the view submits the number again.
        AdEventLogger.onEvent("Light_GAME", "verification_code", "resend_sms_verification_code", "phone_page", 0, sendChannel);
        view.resendCode(mobile, code);
    }

    // value reported with the slider captcha events; 1 unless the action type is switch or bind
    int getActionTypeValue() {
        int actionTypeValue = 1;
        // The emptiness check keeps a null actionType out of the string switch, which would throw
        // a NullPointerException.
        if (!CommonUtils.isEmpty(actionType)) {
            switch (actionType) {
                case "action_type_login":
                    actionTypeValue = 1;
                    break;
                case "action_type_switch":
                    actionTypeValue = 2;
                    break;
                case "action_type_bind":
                    actionTypeValue = 3;
                    break;
                default:
                    break;
            }
        }
        return actionTypeValue;
    }

    /**
     * Returns "logid" from the response's extra JSON. It is null when the response, its data or the extra
     * JSON is missing, and optString gives "" when only the key is absent.
     */
    String getLogId(ApiResponse<SendCodeData> response) {
        String logId = null;
        if (response != null && response.data != null) {
            JSONObject extra = response.data.extra;
            if (extra != null) {
                logId = extra.optString("logid");
            }
        }
        return logId;
    }
}
