/*
 * Abstract base for a one-key phone login screen that serves three scenes: login, account switch
 * and guest bind, chosen by the inherited actionType. onCreate creates the presenter and shows
 * loading. onActivityCreated asks the presenter for the device's phone info, and authListener then
 * either shows the carrier block or calls a subclass hook. A click on the one-key button runs
 * presenter.login; on success, submitBindRequest posts a form and hands the reply to pageHelper as
 * what 10 or 11, the codes handleMsg switches on to finish with a user or report failure.
 * Subclasses supply button text resource names and the reaction to authorization failure, timeout
 * and login failure.
 */
package com.ss.union.login.sdk.onekey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.union.gamecommon.network.ApiError;
import com.ss.union.gamecommon.network.NameValuePair;
import com.ss.union.gamecommon.network.NetworkClient;
import com.ss.union.gamecommon.network.ResultCallback;
import com.ss.union.gamecommon.util.LogUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.LoginConstants;
import com.ss.union.login.sdk.error.ErrorMapper;
import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.login.sdk.data.LoginTypes.LoginType;
import com.ss.union.login.sdk.fragment.BaseLoginFragment;
import com.ss.union.login.sdk.model.LGCarrierQueryResult;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.ui.onekey.callback.AuthorizeListener;
import com.ss.union.login.sdk.ui.onekey.callback.OneKeyAuthCallback;
import com.ss.union.sdk.realname.AntiAddictionController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import core.auth.sdk.api.network.response.OneKeyLoginResponse;
import app.log.GameLog;
import app.account.core.AccountManager;

/**
 * 一键登录
 */

public abstract class OneKeyBaseFragment extends BaseLoginFragment implements OneKeyLoginBridge {
    protected TextView onekeyLoginButton;
    protected TextView otherWayButton;
    /**
     * Null until showCarrierInfo runs, so before then the protocol branch in onViewClick cannot
     * match any view.
     */
    protected TextView carrierProtocolView;
    /**
     * Set only by showCarrierInfo; onViewClick also checks it for null before it opens the
     * protocol page.
     */
    protected LGCarrierQueryResult carrierResult;
    /**
     * Created in onCreate, then used by onActivityCreated, startOneKeyAuth and onDestroy;
     * setPresenter can replace it.
     */
    protected OneKeyLogin presenter;

    /**
     * Receives the outcome of the phone-info query started in onActivityCreated; each outcome
     * first dismisses the loading that onCreate showed.
     */
    private AuthorizeListener authListener = new AuthorizeListener() {
        @Override
        public void onFail(String code, String msg) {
            LogUtils.log("OneKeyBaseFragment", "authorizeFail,code:" + code + ",msg:" + msg);
            dismissLoading();
            onAuthorizeFailed(code, msg);
            trackAcquirePhoneResult(false);
        }

        @Override
        public void onSuccess(String phone, String netType) {
            LogUtils.log("OneKeyBaseFragment", "authorizeFail,phone:" + phone + ",netType:" + netType);
            dismissLoading();
            // TextUtils.equals accepts null, so a null or unknown netType logs no carrier event
            // but still goes on to show the carrier info.
            if (TextUtils.equals(netType, "mobile")) {
                logEvent("operator_certification", "yidong");
            } else if (TextUtils.equals(netType, "unicom")) {
                logEvent("operator_certification", "liantong");
            } else if (TextUtils.equals(netType, "telecom")) {
                logEvent("operator_certification", "dianxin");
            }
            // The number is kept in the inherited mobile field before the carrier block is built
            // from phone and netType.
            mobile = phone;
            showCarrierInfo(LGCarrierQueryResult.parse(phone, netType));
            trackAcquirePhoneResult(true);
        }

        @Override
        public void onTimeout() {
            LogUtils.log("OneKeyBaseFragment", "authorizeFail:onTimeout");
            dismissLoading();
            // Unlike success and failure, a timeout logs no acquire_phone event.
            onAuthorizeTimeout();
        }
    };

    @Override
    protected final void initViews() {
        super.initViews();
        onekeyLoginButton = (TextView) findViewWrapper("btn_lg_onekey_login").setClickListener(this).get();
        otherWayButton = (TextView) findViewWrapper("btn_lg_otherway_login").setClickListener(this).get();
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    protected void adjustForScene() {
        super.adjustForScene();
        // Subclasses return resource names, not text; getStringRes resolves them here.
        onekeyLoginButton.setText(getStringRes(getOneKeyButtonText()));
        otherWayButton.setText(getStringRes(getOtherWayButtonText()));
    }

    protected abstract String getOtherWayButtonText();

    protected abstract String getOneKeyButtonText();

    @Override
    protected String getLayoutName() {
        return "lg_tt_ss_login_onekey";
    }

    protected void onOtherWayLogin() {
        trackOtherAccountClick();
    }

    /**
     * Called when the phone info cannot be read; loading has already been dismissed.
     */
    protected abstract void onAuthorizeFailed(String code, String msg);

    /**
     * Receives either the presenter's error string or, from handleMsg, the ApiError code turned
     * into a string.
     */
    protected abstract void onLoginFailed(String error, String errorMsg);

    protected abstract void onAuthorizeTimeout();

    protected void onOneKeyLoginClicked() {
        startOneKeyAuth();
        trackOneKeyClick();
    }

    /**
     * The loading shown here stays up on success until handleMsg dismisses it after the network
     * reply; the failure branch dismisses it directly.
     */
    protected void startOneKeyAuth() {
        showLoading();
        presenter.login(getActivity(), new OneKeyAuthCallback() {
            @Override
            public void onSuccess(OneKeyLoginResponse response) {
                trackOneKeyResult(true, 0);
                // The response object is not read; success only triggers the form post.
                submitBindRequest();
            }

            @Override
            public void onFail(String error, String errorMsg) {
                dismissLoading();
                // ErrorMapper turns the error string into the int code the result event expects.
                trackOneKeyResult(false, ErrorMapper.getErrorCode(error));
                showOneKeyFailToast();
                onLoginFailed(error, errorMsg);
            }
        });
    }

    /**
     * For the bind scene the form carries the current account's user id and token with type BIND;
     * for login and switch it is sent empty. The callbacks do not handle the reply themselves but
     * wrap it in a Message for pageHelper.
     */
    protected final void submitBindRequest() {
        try {
            List<NameValuePair> formData = new ArrayList<NameValuePair>();
            if ("action_type_bind".equals(actionType)) {
                formData.add(new NameValuePair("open_id", AccountManager.getInstance().getUserId()));
                formData.add(new NameValuePair("token", AccountManager.getInstance().getToken()));
                formData.add(new NameValuePair("type", "BIND"));
            }
            NetworkClient.getInstance().postAsync(LoginConstants.ONE_KEY_LOGIN_URL, formData, new ResultCallback() {
                @Override
                public void onSuccess(String responseData) {
                    Message msg = Message.obtain();
                    // 10 marks a success body, read as a String in handleMsg.
                    msg.what = 10;
                    msg.obj = responseData;
                    pageHelper.sendMessage(msg);
                }

                @Override
                public void onFailure(ApiError error) {
                    Message msg = Message.obtain();
                    // 11 carries the ApiError object, which handleMsg casts back.
                    msg.what = 11;
                    msg.obj = error;
                    pageHelper.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            // An exception while building or posting is only printed; no message reaches
            // pageHelper.
            e.printStackTrace();
        }
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        if (view == onekeyLoginButton) {
            onOneKeyLoginClicked();

        } else if (view == otherWayButton) {
            onOtherWayLogin();
        } else if (view == carrierProtocolView && carrierResult != null) {
            // Defaults to 1, so a carrier outside the three known values is logged like "mobile";
            // for example "unicom" logs "2".
            int carrierType = 1;
            String carrier = carrierResult.getCarrier();
            if (TextUtils.equals(carrier, "mobile")) {
                carrierType = 1;
            } else if (TextUtils.equals(carrier, "unicom")) {
                carrierType = 2;
            } else if (TextUtils.equals(carrier, "telecom")) {
                carrierType = 3;
            }
            logEvent("click_operator_service_terms", "user_click_operator_service_terms", String.valueOf(carrierType));
            openWebPage(carrierResult.getCarrierProtocolUrl(), carrierResult.getCarrierProtocol(), 0);
        }
    }

    /**
     * Keeps the result for the protocol click, fills the operator, phone and protocol texts, makes
     * the protocol text an underlined clickable link, then reveals the hidden block and slides it
     * in.
     */
    protected void showCarrierInfo(LGCarrierQueryResult result) {
        this.carrierResult = result;
        findViewWrapper("tv_lg_login_operator").text(result.getCarrierTitle());
        findViewWrapper("tv_lg_login_phone").text(result.getPhone());
        carrierProtocolView = (TextView) findViewWrapper("tv_lg_login_operator_protocol").text(result.getCarrierProtocol()).underline().setClickListener(this).get();
        contentLayout.setVisibility(View.VISIBLE);
        // The animation id is looked up by type and name through ResourceUtils.
        Animation animation = AnimationUtils.loadAnimation(getContext(), ResourceUtils.getInstance().getResId("anim", "slide_in_right"));
        contentLayout.startAnimation(animation);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The phone lookup starts here, after onCreate has created the presenter; the result
        // arrives in authListener.
        presenter.getPhoneInfo(authListener, 3000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setPresenter may later replace this presenter.
        presenter = new OneKeyLoginPresenter(this);
        // authListener dismisses this loading once the phone lookup ends.
        showLoading();
    }

    @Override
    public void handleMsg(Message msg) {
        // When detached, the method returns before dismissing loading or reading the message.
        if (getActivity() == null) {
            return;
        }
        Activity activity = getActivity();
        dismissLoading();
        int what = msg.what;
        User user = null;
        switch (what) {
            // 请求成功
            case 10:
                String responseData = (String) msg.obj;
                if (!TextUtils.isEmpty(responseData)) {
                    try {
                        JSONObject obj = new JSONObject(responseData);
                        JSONObject dataObj = obj.optJSONObject("data");
                        // An empty body or invalid JSON leaves user null, and that null is still
                        // passed to the finish calls below.
                        user = User.parseUser(dataObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Only the three known action types finish; any other value leaves the screen open
                // after loading is dismissed.
                if ("action_type_switch".equals(actionType)) {
                    AdEventLogger.onEvent("Light_GAME", "switch_success", LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue());
                    finishWithUser(user, "switch_account");
                } else if ("action_type_login".equals(actionType)) {
                    AdEventLogger.onEvent("Light_GAME", "login_success", LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), "manual");
                    finishWithUser(user, "login");
                } else if ("action_type_bind".equals(actionType)) {
                    AdEventLogger.onEvent("Light_GAME", "bind_success", LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), 0, 0L);
                    finishVisitorBind(activity, user);
                }

                break;
            // 请求失败
            case 11:
                ApiError error = (ApiError) msg.obj;
                // A bind failure ends the activity with RESULT_OK and the error in the extras,
                // while login and switch failures stay open and call onLoginFailed.
                if ("action_type_bind".equals(actionType)) {
                    logEvent("bind_fail", error.getErrorCode(), LoginType.LOGIN_TYPE_CLOUD_PHONE, 6L);
                    Intent intent = new Intent();
                    intent.putExtra("error_code", error.getErrorCode());
                    intent.putExtra("error_msg", error.getErrorMessage());
                    intent.putExtra("result_code", "visitor_bind");
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    if ("action_type_switch".equals(actionType)) {
                        AdEventLogger.onEvent("Light_GAME", "switch_fail", LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), error.getErrorCode(), 6L);
                    } else if ("action_type_login".equals(actionType)) {
                        AdEventLogger.onEvent("Light_GAME", "login_fail", LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue(), "manual", error.getErrorCode(), 6L);
                    }
                    // The int error code becomes a String to fit onLoginFailed.
                    onLoginFailed(String.valueOf(error.getErrorCode()), error.getErrorMessage());
                    GameLog.info("LightGameLog", "handleMsg() login fail, error:" + error.getErrorCode() + ",msg:" + error.getErrorMessage());
                }

                break;
        }
    }

    /**
     * With a parsed user, it saves the user and builds a success intent plus a matching bundle; a
     * null user is passed to finishWithUser under "visitor_bind" instead.
     */
    protected void finishVisitorBind(Activity activity, User user) {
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
        // The user is saved before the real-name check, so it stays saved even when that check
        // takes over.
        AccountManager.getInstance().saveUser(user, true);
        Bundle bundle = new Bundle();
        bundle.putString("result_code", "visitor_bind");
        bundle.putInt("error_code", 0);
        bundle.putString("error_msg", "成功");
        // When checkRealName returns true, this method neither sets the result nor finishes the
        // activity.
        boolean handled = AntiAddictionController.getInstance().checkRealName(activity, user, bundle, true);
        if (!handled) {
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    protected void onCloseRequested() {
        trackCloseClick();
    }

    /**
     * Like the other track helpers, it maps actionType to a page label and logs an empty label
     * when actionType is none of the three.
     */
    private void trackOneKeyClick() {
        String page = "";
        if (TextUtils.equals(actionType, "action_type_login")) {
            page = "login_box_one_click_login_button";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            page = "guest_binding_one_click_login_button";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            page = "scene_switch_account_one_click_login_button";
        }
        logEvent("click_login_button", page);
    }

    private void trackCloseClick() {
        String page = "";
        if (TextUtils.equals(actionType, "action_type_login")) {
            page = "login_box_close_window";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            page = "guest_binding_close_window";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            page = "scene_switch_account_close_window";
        }
        logEvent("click_close_button", page);
    }

    private void trackOtherAccountClick() {
        String page = "";
        if (TextUtils.equals(actionType, "action_type_login")) {
            page = "login_box_login_other_account";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            page = "guest_binding_login_other_account";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            page = "scene_switch_account_login_other_account";
        }
        logEvent("click_login_other_account", page);
    }

    private void trackAcquirePhoneResult(boolean success) {
        String target = "";
        if (TextUtils.equals(actionType, "action_type_login")) {
            target = "login_box_acquire_phone_result";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            target = "guest_binding_acquire_phone_result";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            target = "scene_switch_account_acquire_phone_result";
        }
        // The third argument reports "success" or "fail" from the flag.
        logEvent("acquire_phone", target, success ? "success" : "fail");
    }

    private void trackOneKeyResult(boolean success, int errorCode) {
        String target = "";
        if (TextUtils.equals(actionType, "action_type_login")) {
            target = "login_box_one_click_login_button_result";
        } else if (TextUtils.equals(actionType, "action_type_bind")) {
            target = "guest_binding_one_click_login_button_result";
        } else if (TextUtils.equals(actionType, "action_type_switch")) {
            target = "scene_switch_account_one_click_login_button_result";
        }
        // On success the code is 0, as passed from startOneKeyAuth.
        logEvent("click_login_button", target, success ? "success" : "fail", errorCode);
    }

    @Override
    public void setPresenter(OneKeyLogin login) {
        this.presenter = login;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against a null presenter handed in through setPresenter.
        if (presenter != null) {
            presenter.destroy();
        }
    }

    private void showOneKeyFailToast() {
        // The resource name is resolved to text before ToastUtils shows it.
        String text = getStringRes("lg_login_onekey_fail");
        ToastUtils.show(getContext(), text, Toast.LENGTH_LONG);
    }
}
