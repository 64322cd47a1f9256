/*
 * SMS verification page that logs in, switches account or binds a guest account with a four-digit
 * code. onCreate reads the mobile, area, retry time, send time and action type from the arguments.
 * onCreateView looks up the views, and onActivityCreated styles the code box, wires resend and
 * builds the countdown timer. A finished code triggers loginWithCode; its success calls
 * sendBindRequest, whose result comes back as pageHelper message 10 or 11 into handleMsg, which
 * ends the page according to actionType. Sending a code can demand a slider captcha, after which
 * the code is sent again. The timer pauses and resumes with onPause and onResume.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.network.ApiError;
import com.ss.union.gamecommon.network.NameValuePair;
import com.ss.union.gamecommon.network.NetworkClient;
import com.ss.union.gamecommon.network.ResultCallback;
import com.ss.union.gamecommon.util.ForegroundChecker;
import com.ss.union.gamecommon.util.LogUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.CommonUtils;
import com.ss.union.gamecommon.util.FragmentBackHelper;
import com.ss.union.login.sdk.LoginConstants;
import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.login.sdk.helper.CountdownTimer;
import com.ss.union.login.sdk.data.LoginTypes;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.realname.AntiAddictionController;
import com.ss.union.sdk.views.KeyboardUtils;
import com.ss.union.sdk.views.LGFormattedEditText;
import com.ss.union.sdk.views.VerifyCodeEditText;

import lib.account.sdk.core.api.response.ApiResponse;
import lib.account.sdk.core.api.response.BaseApiResponse;
import lib.account.sdk.core.mobile.callback.sms.SendCodeCallback;
import lib.account.sdk.core.mobile.callback.sms.SmsLoginCallback;
import lib.account.sdk.core.mobile.data.SendCodeData;
import lib.account.sdk.core.mobile.data.SmsLoginData;
import app.account.core.AccountManager;
import app.log.GameLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsCodeFragment extends BaseVerifyFragment implements FragmentBackHelper.BackPressHandler {

    private String area;
    private boolean submitOnComplete = true;
    private LGFormattedEditText phoneInput;
    private TextView resendButton;
    private VerifyCodeEditText codeInput;
    private CountdownTimer countdownTimer;
    /**
     * Retry time from the arguments, -1 when they lack the key. Together with currentTime it seeds
     * the CountdownTimer.
     */
    private int retryTime;
    private long currentTime;
    private View rootView;
    private LinearLayout contentContainer;
    /**
     * Replaced in onCreate by getActionCode. It is sent with the show, back, resend, slider-shown
     * and send-success events.
     */
    int actionCode = 1;

    /**
     * Bind adds open_id, token and type BIND from the current AccountManager session, while login
     * and switch post an empty parameter list. The outcome is posted to pageHelper as what 10 with
     * the response body or 11 with the ApiError, and handleMsg reads both. An exception while
     * building or posting is only printed and sends no message.
     */
    private void sendBindRequest() {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            if ("action_type_bind".equals(actionType)) {
                params.add(new NameValuePair("open_id", AccountManager.getInstance().getUserId()));
                params.add(new NameValuePair("token", AccountManager.getInstance().getToken()));
                params.add(new NameValuePair("type", "BIND"));
            }
            NetworkClient.getInstance().postAsync(LoginConstants.LOGIN_URL, params, new ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    Message msg = Message.obtain();
                    msg.what = 10;
                    msg.obj = result;
                    pageHelper.sendMessage(msg);
                }

                @Override
                public void onFailure(ApiError e) {
                    Message msg = Message.obtain();
                    msg.what = 11;
                    msg.obj = e;
                    pageHelper.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a new code to the stored mobile and clears any digits already typed, so the new code
     * is entered from empty.
     */
    private void resendCode() {
        sendSmsCode(mobile);
        if (codeInput != null) {
            codeInput.clearText();
        }
        GameLog.logSmsSendCode();
    }


    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The ll_sms_code container, which is null until onCreateView has run.
     */
    @Override
    protected ViewGroup getBottomPanel() {
        return contentContainer;
    }

    @Override
    protected void onReleaseResources() {

    }

    /**
     * Hides the keyboard, pops one back stack entry if there is any, and logs the back tap with
     * actionCode.
     */
    @Override
    protected void openIndexedPage() {
        KeyboardUtils.hideKeyboard(getContext());
        popFragment();
        AdEventLogger.onEvent("Light_GAME","click_button", "verification_back_button", 0, actionCode);
    }

    /**
     * Pops only when the back stack is not empty.
     */
    protected void popFragment() {
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // A detached fragment ignores the message, and the loading indicator is left as it is.
        if (getActivity() == null) {
            return;
        }
        Activity activity = getActivity();
        // Every message that gets this far first dismisses the loading shown by loginWithCode.
        dismissLoading();
        User user = null;
        switch (msg.what) {
            case 10: // 处理成功
                String result = (String) msg.obj;
                // user stays null when the result is empty or not valid JSON; the finish calls
                // below then end the page with error -1.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        user = User.parseUser(json.optJSONObject("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                AdEventLogger.onEvent("Light_GAME", "login_other_account_success", "other_phone");
                // Each action type logs its own success event and finishes with its own
                // result_code. An actionType that matches none of the three logs only the generic
                // event and leaves the page open.
                if ("action_type_switch".equals(actionType)) {
                    AdEventLogger.onEvent("Light_GAME", "switch_success", LoginTypes.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue());
                    finishWithUser(user, "switch_account");
                } else if ("action_type_login".equals(actionType)) {
                    AdEventLogger.onEvent("Light_GAME", "login_success", LoginTypes.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), "manual");
                    finishWithUser(user, "login");
                } else if ("action_type_bind".equals(actionType)) {
                    // 游客绑定手机成功
                    AdEventLogger.onEvent("Light_GAME", "bind_success", LoginTypes.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), 0, 0L);
                    finishWithUser(activity, user);
                }
                break;
            case 11:
                ApiError error = (ApiError) msg.obj;
                AdEventLogger.onEvent("Light_GAME", "login_other_account_fail", "other_phone", "", 6);
                // On failure a bind ends the activity with RESULT_OK, result_code visitor_bind and
                // the server's error code and message. Login and switch keep the page open and
                // show the error.
                if ("action_type_bind".equals(actionType)) {
                    logEvent("bind_fail", error.getErrorCode(), LoginTypes.LoginType.LOGIN_TYPE_CLOUD_PHONE, 6L);
                    Intent intent = new Intent();
                    intent.putExtra("error_code", error.getErrorCode());
                    intent.putExtra("error_msg", error.getErrorMsg());
                    intent.putExtra("result_code", "visitor_bind");
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    if ("action_type_switch".equals(actionType)) {
                        AdEventLogger.onEvent("Light_GAME", "switch_fail", LoginTypes.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), error.getErrorCode(), 6L);
                    } else if ("action_type_login".equals(actionType)) {
                        AdEventLogger.onEvent("Light_GAME", "login_fail", LoginTypes.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), "manual", error.getErrorCode(), 6L);
                    }
                    showError(error.getErrorCode(), error.getErrorMsg());
                    GameLog.info("LightGameLog","handleMsg() login fail, error:" + error.getErrorCode() + ",msg:" + error.getErrorMsg());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Hides the keyboard before super runs; the code box takes focus further down.
        KeyboardUtils.hideKeyboard(getContext());
        super.onActivityCreated(savedInstanceState);
        // Needs onCreateView to have found phoneInput. This listener drives onGlobalLayout until
        // onDestroyView removes it.
        phoneInput.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Only area +86 keeps the field's default format. Any other area, including a null area
        // when the arguments were missing, gets the pattern set below.
        if (!TextUtils.equals("+86", this.area)) {
            phoneInput.setFormatStyle("333333333333333333");
        }
        // An empty mobile leaves the phone field blank.
        if (!CommonUtils.isEmpty(this.mobile)) {
            phoneInput.setText(this.mobile);
        }
        // 设置基本参数
        VerifyCodeEditText.VerifyCodeStyle codeStyle = new VerifyCodeEditText.VerifyCodeStyle().setShowCursor(true)
                .setFlickerCursor(true)
                .setCursorColor(ForegroundChecker.getColor(getActivity(), ResourceUtils.getInstance().getIdentifier("color", "yellow_line")))
                .setTextSize(24)
                .setTextColor(Color.parseColor("#ff333333"))
                .setUnSelectedLineColor(Color.parseColor("#FFE5E5E5"))
                .setSelectedLineColor(Color.parseColor("#FFFFCA00"))
                .setSplitWidth(13)
                .setCodeLength(4)
                .setBgColor(Color.TRANSPARENT)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setErrorColor(ForegroundChecker.getColor(getActivity(), ResourceUtils.getInstance().getIdentifier("color", "tips_red")));
        // The style set above gives a four-digit numeric code box with a yellow selected line and
        // a red error color.
        codeInput.initStyle(codeStyle);
        // A finished code starts the SMS login and then hides the keyboard.
        this.codeInput.setOnTextFinishListener(new VerifyCodeEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String content) {
                loginWithCode(content);
                KeyboardUtils.hideKeyboard(getActivity(), codeInput);
            }
        });
        this.codeInput.requestInputFocus();
        // A resend tap logs its event and then calls resendCode. The timer built below is seeded
        // with the send time and retry time from the arguments, and each successful send restarts
        // it.
        this.resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdEventLogger.onEvent("Light_GAME","verification_code","new_resend_sms_verification_code","sms_code_page",0,actionCode);
                resendCode();
            }
        });
        // 记数器
        this.countdownTimer = new CountdownTimer(this.currentTime, this.retryTime, new CountdownTimer.Listener() {
            @Override
            public void onTick(long secondsLeft) {
                // A positive count shows the remaining wait and disables resend. Zero or less
                // restores the yellow, clickable button.
                if (secondsLeft > 0) {
                    resendButton.setText(getString(ResourceUtils.getInstance().getIdentifier("string", "lg_resend_info_time"), secondsLeft));
                    resendButton.setEnabled(false);
                    resendButton.setTextColor(ForegroundChecker.getColor(getActivity(),ResourceUtils.getInstance().getIdentifier("color","gray_transparent")));
                } else {
                    resendButton.setText("重新发送");
                    resendButton.setTextColor(ForegroundChecker.getColor(getActivity(),ResourceUtils.getInstance().getIdentifier("color","yellow_text")));
                    resendButton.setBackground(null);
                    resendButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameLog.logSmsVerifyPage();
        Bundle args = getArguments();
        // Without arguments, mobile, area, retryTime, currentTime and actionType are not assigned
        // here.
        if (null != args) {
            mobile = args.getString("mobile", "");
            area = args.getString("area", "");
            retryTime = args.getInt("retry_time", -1);
            currentTime = args.getLong("current_time", 0L);
            actionType = args.getString("action_type", "action_type_login");
        }
        // actionCode is fixed here and reused by later events. The captcha path instead calls
        // getActionCode again when its dialog opens.
        actionCode = getActionCode();
        AdEventLogger.onEvent("Light_GAME","verification_code","new_show_sms_verification_code_window",0, actionCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks the views up; wiring them waits for onActivityCreated.
        rootView = inflater.inflate(ResourceUtils.getInstance().getIdentifier("layout", "lg_fragment_sms_captcha"), container, false);
        phoneInput = (LGFormattedEditText) rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_send_code_phone"));
        resendButton = (TextView) rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_sms_code_resend_btn"));
        codeInput = (VerifyCodeEditText) rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "sms_code_et"));
        contentContainer = (LinearLayout) rootView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "ll_sms_code"));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (phoneInput != null) {
            // Removes the layout listener added in onActivityCreated, with the view it watched.
            phoneInput.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        if (null == getActivity()) {
            return;
        }
        // Scrolling happens only in landscape; portrait layouts are left alone.
        if (!isPortrait()) {
            Rect rect = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            if (KeyboardUtils.isSoftShowing(getActivity())) {
                // Example: if 100 dp is 200 px, a scrollY of 0 is under 100, so the page scrolls
                // by 200. The next layout sees 200 and stops, and hiding the keyboard scrolls back
                // to 0.
                if (this.rootView.getScrollY() < ForegroundChecker.dpToPx(getActivity(), 100.0F) / 2) {
                    this.rootView.scrollBy(0, ForegroundChecker.dpToPx(getActivity(), 100.0F));
                }
            } else {
                this.rootView.scrollTo(0, 0);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer exists only after onActivityCreated, hence the null checks here and in
        // onResume.
        if (this.countdownTimer != null) {
            this.countdownTimer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.countdownTimer != null) {
            this.countdownTimer.resume();
        }
    }

    /**
     * The phone is sent as the area, a hyphen, then the mobile. On success the loading stays up
     * until handleMsg dismisses it after sendBindRequest answers.
     */
    private void loginWithCode(String code) {
        showLoading();
        LogUtils.debug("LGSmsCodeFragment", "invokeLoginMethod: " + this.area + "-" + this.mobile);
        loginApi.smsLogin(this.area + "-" + this.mobile, code, null, new SmsLoginCallback() {
            public void onLoginSuccess(ApiResponse<SmsLoginData> response) {
                // A successful SMS login does not finish the page; it chains the post in
                // sendBindRequest.
                sendBindRequest();
            }

            @Override
            public void dispatchSuccess(BaseApiResponse response) {
                onLoginSuccess((ApiResponse<SmsLoginData>) response);
            }

            @Override
            public void onError(ApiResponse<SmsLoginData> response, int code) {
                // The failure event is logged only when actionType is set, with 4 where the
                // sendSmsCode failure events log 3.
                dismissLoading();

                if (actionType != null) {
                    AdEventLogger.onEvent("Light_GAME","login_other_account_fail","other_phone","manual",4,code, getLogId(response));
                }

                // Clears the wrong code so a new one can be typed from empty.
                if (codeInput != null) {
                    codeInput.clearText();
                }
                showError(code, response.errorMsg);
                logAccount("sms login, get ticket fail, errorCode:" + code + ",msg:" + response.errorMsg);
            }


        });
        GameLog.logSmsStartVerify();
    }

    // 发送短信验证码
    void sendSmsCode(String phoneNumber) {
        // Does nothing when loginApi is null. The phone takes the same area-hyphen-number form as
        // in loginWithCode.
        if (this.loginApi != null) {
            loginApi.sendCode(this.area + "-" + phoneNumber, null, 24, new SendCodeCallback() {
                @Override
                public void dispatchSuccess(BaseApiResponse response) {
                    onCodeSent((ApiResponse<SendCodeData>) response);
                }

                @Override
                public void dispatchNeedCaptcha(BaseApiResponse response) {
                    onNeedCaptcha((ApiResponse<SendCodeData>) response);
                }

                // Restarts the countdown from now with the retry time the server returned.
                public void onCodeSent(ApiResponse<SendCodeData> response) {
                    // 记录倒计时的时间
                    countdownTimer.start(System.currentTimeMillis(), response.data.retryTime);
                    AdEventLogger.onEvent("Light_GAME","send_message","success","sms_code_page",0,actionCode);
                }

                public void onNeedCaptcha(final ApiResponse<SendCodeData> response) {
                    AdEventLogger.onEvent("Light_GAME","login_other_account_fail","other_phone","manual",3,1105L, getLogId(response));
                    AdEventLogger.onEvent("Light_GAME","verification_code","new_show_slider_verification_code",0,actionCode);
                    // Read once here, so both slider outcomes log the action code that was current
                    // when the dialog opened.
                    final int currentAction = getActionCode();
                    if (captchaVerifier != null) {
                        captchaVerifier.showVerifyDialog(getActivity(), 2, new com.bytedance.bdturing.BdTuringCallback() {
                            @Override
                            public void onFail(int errorCode) {
                                AdEventLogger.onEvent("Light_GAME","slide_verification_code_result","new_slide_verification_code_fail",errorCode, currentAction);
                                logAccount("showSliderVerification() dialogOnError error:" + errorCode);
                            }

                            @Override
                            public void onSuccess(int errorCode, String ticket, String mobile) {
                                logAccount("showSliderVerification() dialogOnResult suc:" + errorCode + ",mobile:" + mobile);
                                AdEventLogger.onEvent("Light_GAME","slide_verification_code_result","new_slide_verification_code_success",0, currentAction);
                                // Passing the slider resends the code through resendCode(String,int).
                                resendCode(null, response.data.failCode);
                            }
                        });
                    }
                }

                @Override
                public void onError(ApiResponse<SendCodeData> response, int code) {
                    AdEventLogger.onEvent("Light_GAME","login_other_account_fail","other_phone","manual",3,code, getLogId(response));

                    // Shows an error only when the response and its data are present; otherwise
                    // only the event is logged.
                    if (response != null && response.data != null) {
                        showError(response.data.errorCode, response.data.errorMsg);
                    }
                }
            });
        }
    }

    @Override
    protected void resendCode(String mobile, int failCode) {
        // Both arguments are ignored, and the code goes to this.mobile.
        sendSmsCode(this.mobile);
        GameLog.logSmsCaptchaVerified();
    }

    /**
     * Differs from the base only by logging; it still returns true.
     */
    @Override
    public boolean handleBackPress() {
        Log.e("LGSmsCodeFragment","onBackPressed: 验证码");
        return true;
    }

    private void finishWithUser(Activity activity, User user) {
        // A null user, which comes from an empty or unparsable bind response, is handed to the
        // inherited finishWithUser with result_code visitor_bind.
        if (user == null) { // 服务端返回无法解析
            finishWithUser(null, "visitor_bind");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("error_code", 0);
        intent.putExtra("error_msg", "成功");
        intent.putExtra("result_code", "visitor_bind");
        intent.putExtra("success", true);
        intent.putExtra("user", user);
        // The user is saved before the real-name check, so it is stored whether or not the check
        // takes over.
        AccountManager.getInstance().saveUser(user,true);

        //检查实名认证
        Bundle bundle = new Bundle();
        bundle.putString("result_code", "visitor_bind");
        bundle.putInt("error_code", 0);
        bundle.putString("error_msg", "成功");
        // When checkRealName returns true, this method leaves the activity open. Only false sets
        // RESULT_OK with the success intent and finishes.
        boolean handled = AntiAddictionController.getInstance().checkRealName(activity, user, bundle, true);
        if (!handled) {
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
