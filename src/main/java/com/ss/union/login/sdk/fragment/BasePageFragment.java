/*
 * Shared base for the SDK's account pages hosted in MobileActivity. onCreate reads the page index
 * argument and builds a DelayHandler with this page as its callback, plus a LoginPresenter; the
 * presenter calls here take that handler, so their answers come back through handleMsg. handleMsg
 * closes the loading dialog, picks a branch from msg.what and the type of msg.obj, logs events,
 * and ends the host activity through finishWithUser, finishWithBindSuccess or finishWithBindFail.
 * Those put the result extras on an Intent, save the user and may hand off to the real-name check.
 * onResume re-themes the page when night mode changed, and onGlobalLayout moves a subclass's
 * bottom panel above the keyboard.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.fragment.BaseFragment;
import com.ss.union.gamecommon.util.CommonUtils;
import com.ss.union.gamecommon.util.DelayHandler;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.presenter.LoginPresenter;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.login.sdk.helper.ThemeResolver;
import com.ss.union.login.sdk.result.AuthResult;
import com.ss.union.login.sdk.result.BindResult;
import com.ss.union.login.sdk.result.CaptchaEvent;
import com.ss.union.login.sdk.data.TokenLoginResult;
import com.ss.union.login.sdk.result.OauthLoginResult;
import com.ss.union.login.sdk.data.LoginTypes;
import com.ss.union.login.sdk.result.VisitorLogin;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.realname.AntiAddictionController;

import app.log.GameLog;
import app.account.core.AccountManager;
import light.game.core.base.account.manager.ui.DialogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the pages the SDK's page hosts show (login, bind, pay, real name, web and video pages):
 * loading dialog, night theme, keyboard inset, the answers of LoginPresenter and the result Intent.
 */
public abstract class BasePageFragment extends BaseFragment implements ViewTreeObserver.OnGlobalLayoutListener,
        DelayHandler.HandlerCallback {
    /**
     * Back button looked up in onViewCreated; onActivityCreated binds its click to
     * openIndexedPage.
     */
    View backView;
    /**
     * Expected to be action_type_login, action_type_switch or action_type_bind. It selects the
     * branches in handleMsg, getActionCode and getFailResultCode, and null or other values fall to
     * the defaults there.
     */
    protected String actionType;
    protected View titleBar;
    protected TextView titleView;
    /**
     * Handler given to the presenter calls in this class; it delivers their results to handleMsg.
     */
    protected DelayHandler pageHelper;
    /**
     * Phone number entered on a subclass page; when non-empty, finishWithUser strips its spaces,
     * masks it and stores it on the user.
     */
    public String mobile;
    /**
     * Theme last applied, compared with AccountManager's setting in onResume.
     */
    protected boolean isNightMode;
    protected LoginPresenter loginPresenter;
    /**
     * Last bottom margin set by applyBottomMargin, so repeated layout passes with the same
     * keyboard height cause no relayout.
     */
    int bottomInset;
    protected SharedPreferences prefs;
    private boolean keyboardShown = false;
    private View rootView;
    private ProgressDialog loadingDialog;
    /**
     * Reused across captcha challenges until dismissCaptchaDialog clears it.
     */
    private CaptchaDialog captchaDialog;
    /**
     * Taken from the "index" argument and 0 when absent; only values above 0 let openIndexedPage
     * navigate.
     */
    private int pageIndex;


    /**
     * Maps a login type value to an event label. The enum value is the receiver of equals, so a
     * null authType never throws, and null or any unmatched value gives GUEST.
     */
    public static String getAuthTypeName(String authType) {
        if (LoginTypes.LoginType.LOGIN_TYPE_TT.getValue().equals(authType)) {
            return "TOUTIAO_AUTH";
        }
        if (LoginTypes.LoginType.LOGIN_TYPE_DY.getValue().equals(authType)) {
            return "DOUYIN_AUTH";
        }

        if (LoginTypes.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue().equals(authType)) {
            return "APP_CLOUD_MOBILE";
        }
        return "GUEST";

    }


    /**
     * Each base view found in onViewCreated is recoloured only if present, with ThemeResolver
     * choosing the day or night variant of the named resource; onThemeChanged then lets subclasses
     * restyle their own views.
     */
    private void applyTheme() {
        Resources res = getResources();
        ResourceUtils resHelper = ResourceUtils.getInstance();
        if (rootView != null) {
            rootView.setBackgroundResource(ThemeResolver.resolve(resHelper.getResId("color", "login_mask_bg"),
                    isNightMode));
        }
        if (titleBar != null) {
            titleBar.setBackgroundResource(ThemeResolver.resolve(resHelper.getResId("drawable", "bg_titlebar"),
                    isNightMode));
        }
        if (titleView != null) {
            titleView.setTextColor(res.getColor(ThemeResolver.resolve(resHelper.getResId("color", "title_text_color"),
                    isNightMode)));
        }
        onThemeChanged();
    }

    /**
     * Hook run after the base views are themed; empty here.
     */
    protected void onThemeChanged() {

    }

    /**
     * Used for token logins: logs a login success for action_type_login or a switch success for
     * action_type_switch, and nothing for any other action type.
     */
    private void reportLoginResult() {
        if ("action_type_login".equals(actionType)) {
            AdEventLogger.onEvent("Light_GAME", "login_success", "GUEST",
                    "manual");
        } else if ("action_type_switch".equals(actionType)) {
            AdEventLogger.onEvent("Light_GAME", "switch_success", "APP_CLOUD_MOBILE",
                    "manual");
        }
    }


    /**
     * Replaces the current page only when the host is a MobileActivity; in any other host the call
     * does nothing.
     */
    protected void showFragment(Fragment fragment) {
        if (getActivity() != null && getActivity() instanceof MobileActivity) {
            ((MobileActivity) getActivity()).replaceFragment(fragment);
        }
    }

    /**
     * Like showFragment, but closes the loading dialog first and passes true to replaceFragment.
     */
    protected void switchFragment(Fragment fragment) {
        if (getActivity() != null && getActivity() instanceof MobileActivity) {
            dismissLoading();
            ((MobileActivity) getActivity()).replaceFragment(fragment, true);
        }
    }

    /**
     * Back handling: hides the keyboard, then opens the page class MobileActivity maps to
     * pageIndex. With index 0 it only hides the keyboard, and exceptions from the lookup or the
     * build are printed and swallowed.
     */
    protected void openIndexedPage() {
        try {
            hideKeyboard(backView);
            if (pageIndex > 0) {
                Class targetPage = MobileActivity.getPageClass(pageIndex);
                if (targetPage != null) {
                    switchFragment(FragmentBuilder.create(targetPage).build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // A reply that arrives after the view is gone, the activity is detached or with a null
        // payload is dropped without touching the UI.
        if (!isViewCreated() || msg.obj == null || getActivity() == null) {
            return;
        }
        logAccount("handleMsg() msg.what:" + msg.what + ",msg.obj:" + msg.obj);

        // Any reply ends the wait, so the spinner closes before the branch is chosen.
        dismissLoading();
        switch (msg.what) {
            // The branch for 10 sends each payload type to its success path.
            case 10:
                if (msg.obj instanceof VisitorLogin) {
                    VisitorLogin vLogin = (VisitorLogin) msg.obj;
                    // In a bind flow the visitor account is bound with the stored visitor id;
                    // otherwise the visitor's user is logged in as a phone login, whose answer
                    // returns here as another message.
                    if ("action_type_bind".equals(actionType)) {
                        //游客帐号成功,通知授权绑定
                        logAccount("handleMsg() visitorBind");
                        loginPresenter.bindVisitorAccount(pageHelper, vLogin.authData,
                                AccountManager.getInstance().getVisitorId(), vLogin.user);
                    } else {
                        //游客帐号成功,通知授权登录
                        loginPresenter.login(pageHelper, vLogin.user, LoginTypes.LoginType.LOGIN_TYPE_PHONE);
                        GameLog.login();
                    }
                } else if (msg.obj instanceof OauthLoginResult) {
                    OauthLoginResult result = (OauthLoginResult) msg.obj;
                    // OAuth success logs and finishes with result code switch_account or login;
                    // any other action type does nothing and the page stays open.
                    if ("action_type_switch".equals(actionType)) {
                        logSwitchSuccess(result.loginType);
                        finishWithUser(result.user, "switch_account");
                    } else if ("action_type_login".equals(actionType)) {
                        logLoginSuccess(result.loginType);
                        finishWithUser(result.user, "login");
                    }
                } else if (msg.obj instanceof TokenLoginResult) {
                    TokenLoginResult result = (TokenLoginResult) msg.obj;

                    // Token success logs first, then finishes the same way as OAuth success for
                    // switch and login flows.
                    reportLoginResult();
                    if ("action_type_switch".equals(actionType)) {
                        finishWithUser(result.user, "switch_account");
                    } else if ("action_type_login".equals(actionType)) {
                        finishWithUser(result.user, "login");
                    }
                    logAccount("handleMsg() auto login suc");

                } else if (msg.obj instanceof CaptchaEvent) {
                    // A new captcha updates the open dialog with an empty error text; with no
                    // dialog the event is dropped.
                    if (captchaDialog != null) {
                        captchaDialog.update(((CaptchaEvent) msg.obj).captchaContent, "");
                    }
                } else if (msg.obj instanceof BindResult) {
                    // A bind success always reports code 0.
                    finishWithBindSuccess(0, "成功", (BindResult) msg.obj);
                }
                break;
            // The branch for 11 handles failures and challenges.
            case 11:
                if (msg.obj instanceof AuthResult) {
                    AuthResult result = (AuthResult) msg.obj;
                    // An invalid AuthResult is ignored; a valid one shows the captcha dialog when
                    // one is required, otherwise calls onAuthResult when verification is required.
                    if (result.isValid()) {
                        if (result.needsCaptcha()) {
                            showCaptcha(result);
                        } else if (result.needsVerification()) {
                            onAuthResult(result);
                        }
                    }
                } else if (msg.obj instanceof OauthLoginResult) {
                    OauthLoginResult failure = (OauthLoginResult) msg.obj;

                    // The failure event is logged per action type, but the toast is shown whatever
                    // the action type.
                    if ("action_type_switch".equals(actionType)) {
                        reportSwitchFail(failure);
                    } else if ("action_type_login".equals(actionType)) {
                        reportLoginFail(failure);
                    }

                    showError(failure.errorCode, failure.errorMsg);
                    GameLog.info("LightGameLog", "handleMsg() login fail, error:" + failure.errorCode + ",msg:" + failure.errorMsg);
                } else if (msg.obj instanceof TokenLoginResult) {
                    TokenLoginResult error = (TokenLoginResult) msg.obj;
                    // 从自建账户登录失败
                    AdEventLogger.onEvent("Light_GAME", "switch_fail", "APP_CLOUD_MOBILE", "manual", error.code, 6L, error.detail);
                    // A failed token login clears the saved user, shows the error, then replaces
                    // this page with SwitchAccountFragment.
                    AccountManager.getInstance().clearUser();
                    showError(error.code, error.message);

                    switchFragment(FragmentBuilder.create(com.ss.union.login.sdk.ui.fragment.SwitchAccountFragment.class).build());
                } else if (msg.obj instanceof BindResult) {
                    BindResult bindResult = (BindResult) msg.obj;
                    // Bind failures end the activity with the server's code and message.
                    finishWithBindFail(bindResult.errorCode, bindResult.errorMsg, bindResult.loginType);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lazily builds a non-cancelable dialog themed by the current night setting and reuses it
     * until onDestroyView. The content view and spin are set up only when it goes from hidden to
     * shown, so calling again while it shows changes nothing. Any throwable is swallowed and the
     * dialog, null if creation failed, is returned.
     */
    protected ProgressDialog showLoading() {
        try {
            if (loadingDialog == null) {
                loadingDialog = DialogHelper
                        .createLoadingDialog(getActivity(), AccountManager.getInstance().isNightMode());
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
                loadingDialog
                        .setContentView(ResourceUtils.getInstance().getResId("layout", "lg_base_dialog_loading"));
                View loadingImageView = loadingDialog.getWindow().getDecorView()
                        .findViewById(ResourceUtils.getInstance().getResId("id", "lg_loading_iv"));
                // Rotates 0 to 359 degrees around the view's centre (type 1 is relative to self,
                // 0.5 is half its width and height), one turn per 1000 ms, repeating without end
                // (-1).
                RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 359.0F, 1,
                        0.5f, 1, 0.5f);
                LinearInterpolator lir = new LinearInterpolator();
                rotateAnimation.setInterpolator(lir);
                rotateAnimation.setDuration(1000);
                rotateAnimation.setRepeatCount(-1);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setStartOffset(10);
                loadingImageView.startAnimation(rotateAnimation);

            }
        } catch (Throwable t) {
        }
        return loadingDialog;
    }

    /**
     * Does nothing when no dialog exists or it is hidden, and throwables from dismiss are
     * swallowed, so callers may call it repeatedly.
     */
    protected void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // backView is set in onViewCreated, which runs before onActivityCreated, so it is
        // available for the listener here.
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openIndexedPage();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // Without arguments pageIndex stays 0, which leaves openIndexedPage with nothing to open.
        if (bundle != null) {
            pageIndex = bundle.getInt("index", 0);
        }
        prefs = GameSdkManager.getInstance().getSharedPreferences();
        // The handler takes this page as its callback, which is how presenter replies reach
        // handleMsg.
        pageHelper = new DelayHandler(this);
        loginPresenter = new LoginPresenter(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resetting isNightMode makes onResume re-apply the theme whenever night mode is on after the
     * view is recreated. The spinner is closed before loadingDialog is dropped, which forces a new
     * dialog bound to the current activity.
     */
    @Override
    public void onDestroyView() {
        isNightMode = false;
        dismissLoading();
        loadingDialog = null;
        super.onDestroyView();
    }

    @Override
    public void onGlobalLayout() {
        // Keyboard height is the root view's height minus the bottom of the visible frame; for
        // example a root of 1920 with a visible bottom of 1180 gives 740, which becomes the bottom
        // margin of getBottomPanel.
        if (getActivity() != null) {
            Rect r = new Rect();
            // 获取当前界面可视部分
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            //获取屏幕的高度
            int screenHeight = getActivity().getWindow().getDecorView().getRootView()
                    .getHeight();
            //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
            int heightDifference = screenHeight - r.bottom;
            applyBottomMargin(heightDifference, getBottomPanel());
        }
    }

    /**
     * 面板底部区域，该区域的margin值会在Activity的根视图布局变化时跟随变化
     */
    protected ViewGroup getBottomPanel() {
        // Returning null here makes applyBottomMargin do nothing unless a subclass overrides this.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isNight = AccountManager.getInstance().isNightMode();
        // The theme is applied only when the setting differs from the last one; since isNightMode
        // starts false, day mode needs no work on the first resume.
        if (this.isNightMode != isNight) {
            this.isNightMode = isNight;
            applyTheme();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are found by resource name; a layout without one of these ids leaves that field
        // null, which applyTheme and onActivityCreated check for.
        if (view != null) {
            rootView = view.findViewById(
                    ResourceUtils.getInstance().getResId("id", "root_view"));
            titleBar = view.findViewById(
                    ResourceUtils.getInstance().getResId("id", "lg_title_bar"));
            titleView = (TextView) view.findViewById(ResourceUtils.getInstance().getResId("id", "title"));
            backView = view.findViewById(ResourceUtils.getInstance().getResId("id", "lg_rl_back"));
        }
    }

    protected void dismissCaptchaDialog() {
        // Clearing the field makes the next showCaptcha build a new dialog whose callbacks hold
        // the new AuthResult.
        if (captchaDialog != null) {
            captchaDialog.dismiss();
            captchaDialog = null;
        }
    }

    /**
     * Login gives 1, switch 2 and bind 3; an empty or unknown action type gives 1.
     */
    int getActionCode() {
        int action = 1;
        if (!CommonUtils.isEmpty(actionType)) {
            switch (actionType) {
                case "action_type_login":
                    action = 1;
                    break;
                case "action_type_switch":
                    action = 2;
                    break;
                case "action_type_bind":
                    action = 3;
                    break;
            }
        }
        return action;
    }

    /**
     * An empty or unknown action type gives login_fail.
     */
    String getFailResultCode() {
        String failResult = "login_fail";
        if (!CommonUtils.isEmpty(actionType)) {
            switch (actionType) {
                case "action_type_switch":
                    failResult = "switch_fail";
                    break;
                case "action_type_login":
                    failResult = "login_fail";
                    break;
                case "action_type_bind":
                    failResult = "bind_fail";
                    break;
            }
        }
        return failResult;
    }

    /**
     * 授权后登录成功：把抖音账号（open_id、登录 token）与已授权的 scope 存在一起，视频上传时使用
     */
    protected void saveScopeAccount(User user) {
        SharedPreferences preferences = GameSdkManager.getInstance().getSharedPreferences();
        if (user != null) {
            try {
                JSONObject scopeInfo = new JSONObject(preferences.getString("third_party_scope", "{}"));
                scopeInfo.put("open_id", user.open_id).put("auto_login_token", user.token);
                preferences.edit().putString("third_party_scope", scopeInfo.toString()).apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This returns true only when the stored scope list contains both "video.create" and
     * "user_info". It stops as soon as both are seen. An empty preference, unparsable JSON or JSON
     * without the scope list gives false.
     */
    protected boolean hasRequiredScopes() {
        SharedPreferences preferences = GameSdkManager.getInstance().getSharedPreferences();
        String scopes = preferences.getString("third_party_scope", "");
        if (!TextUtils.isEmpty(scopes)) {
            try {
                JSONObject scopeInfo = new JSONObject(scopes);
                JSONArray array = scopeInfo.optJSONArray("third_party_scope");
                boolean videoCreate = false;
                boolean userInfo = false;
                if (array != null && array.length() > 0) {
                    for (int i = 0, length = array.length(); i < length; i++) {
                        String scope = array.optString(i);
                        if ("video.create".equals(scope)) {
                            videoCreate = true;
                        }
                        if ("user_info".equals(scope)) {
                            userInfo = true;
                        }
                        if (userInfo && videoCreate) {
                            return true;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void logLoginSuccess(LoginTypes.LoginType loginType) {
        AdEventLogger.onEvent("Light_GAME", "login_success", loginType.getValue(), "manual");
    }

    /**
     * Centred variant of the toast below.
     */
    public static void showToast(Activity activity, int error, String msg) {
        showToast(activity, error, msg, Gravity.CENTER);
    }

    /**
     * Keeps the first three and last four digits of an eleven-digit run, for example 12345678901
     * becomes 123****8901; a string without such a run is returned unchanged.
     */
    private String maskPhone(String mobile) {
        return mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    /**
     * Unlike reportLoginFail, this event carries no manual label.
     */
    void reportSwitchFail(OauthLoginResult failure) {
        LoginTypes.LoginType type = failure.loginType;
        int error = failure.errorCode;
        AdEventLogger.onEvent("Light_GAME", "switch_fail", type.getValue(), error, 6L);
    }

    /**
     * With a message, the code is appended in parentheses unless it is 0, so "busy" with 1205
     * shows "busy(1205)". With no message the text comes from DialogHelper's resource for the
     * code, and the code is always appended.
     */
    public static void showToast(Activity activity, int error, String msg, int gravity) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(activity,
                    error != 0 ? (msg + "(" + error + ")") : msg, gravity);//第一个参数 当前页面Activity的引用
        } else {
            ToastUtils.show(activity,
                    activity.getResources().getString(DialogHelper.getErrorRes(error)) + "(" + error + ")",
                    gravity);//第一个参数 当前页面Activity的引用
        }
    }

    public void showError(int code, String msg) {
        showToast(getActivity(), code, msg);
    }

    /**
     * A non-empty msg is returned unchanged; an empty one is replaced only for captcha codes 1201
     * to 1206, and for other codes it is returned as given, possibly null.
     */
    protected String getErrorMessage(int error, String msg) {
        if (CommonUtils.isEmpty(msg)) {
            switch (error) {
                case 1201:
                    msg = "验证码为空，请重试";
                    break;
                case 1202:
                    msg = "验证码错误,请重新输入";
                    break;
                case 1203:
                    msg = "确认验证码正确性，请稍后重试";
                    break;
                case 1204:
                    msg = "确认验证码发送场景的正确性，联系值周人员";
                    break;
                case 1205:
                    msg = "验证码发送失败,请稍后重试";
                    break;
                case 1206:
                    msg = "验证码发送太频繁,请稍后再试";
                    break;
            }
        }
        return msg;
    }

    protected void hideKeyboard(View view) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The window token of the given view identifies which window's keyboard is hidden.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public void logAccount(String msg) {
        GameLog.i("LightGameLog", "fun_account 账号", msg);
    }

    protected void pushFragment(Fragment fragment) {
        // Unlike showFragment, this passes the current page along with the new one to the host's
        // pushFragment.
        if (getActivity() != null && getActivity() instanceof MobileActivity) {
            ((MobileActivity) getActivity()).pushFragment(this, fragment);
        }
    }

    void reportLoginFail(OauthLoginResult failure) {
        LoginTypes.LoginType type = failure.loginType;
        int error = failure.errorCode;
        AdEventLogger.onEvent("Light_GAME", "login_fail", type.getValue(), "manual", error, 6L);

    }

    void logSwitchSuccess(LoginTypes.LoginType loginType) {
        AdEventLogger.onEvent("Light_GAME", "switch_success", loginType.getValue());
    }

    /**
     * Ends the host activity with a login result under resultCode. A null user finishes with
     * error_code -1 and a server error message; otherwise the user is saved as the latest account
     * and sent back. An identified adult finishes at once; anyone else goes to the real-name
     * check, and the activity is finished here only when checkRealName returns false.
     */
    protected void finishWithUser(User user, String resultCode) {
        Activity activity = getActivity();
        // A missing or finishing activity makes the call a no-op, so a second reply cannot
        // overwrite the result already set.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("result_code", resultCode);
        if (user == null) { // 服务端返回无法解析
            activity.setResult(Activity.RESULT_OK, intent.putExtra("error_code", -1).putExtra("error_msg", "服务端错误,请稍后重试"));
            activity.finish();
            return;
        }
        intent.putExtra("error_code", 0);
        if (!CommonUtils.isEmpty(mobile)) {
            //赋值通用的mobile字段,只支持自有帐号
            user.mobile = maskPhone(mobile.replace(" ", ""));
        }
        intent.putExtra("user", user);
        //保存为最后更新的帐号
        AccountManager.getInstance().saveUser(user, true);

        if (user.is_identify_validated && user.is_adult) {
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            // The bundle repeats the result code so the real-name flow can report the same outcome
            // if it takes over.
            Bundle params = new Bundle();
            params.putString("result_code", resultCode);
            params.putInt("error_code", 0);
            if (!AntiAddictionController.getInstance().checkRealName(activity, user, params, true)) {
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }

    /**
     * Logs the failure when a login type is known, then finishes with the code and message under
     * result code visitor_bind.
     */
    protected void finishWithBindFail(int code, String msg, LoginTypes.LoginType type) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        logEvent("bind_fail", code, type, 6);
        Intent intent = new Intent();
        putErrorExtras(intent, code, msg);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Bind success saves the bound user and, unlike finishWithUser, always runs the real-name
     * check since there is no adult shortcut; the activity is finished here only when that check
     * returns false.
     */
    protected void finishWithBindSuccess(int code, String msg, BindResult bindResult) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            logEvent("bind_success", code, bindResult.loginType, 0);
            Intent intent = new Intent();
            putErrorExtras(intent, code, msg);
            intent.putExtra("success", true);
            intent.putExtra("user", bindResult.user);
            AccountManager.getInstance().saveUser(bindResult.user, true);

            Bundle params = new Bundle();
            params.putString("result_code", "visitor_bind");
            params.putInt("error_code", 0);
            params.putString("error_msg", msg);
            if (!AntiAddictionController.getInstance().checkRealName(activity, bindResult.user, params, true)
            ) {
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }

    /**
     * A null type logs nothing.
     */
    protected void logEvent(String eventStatus, int error, LoginTypes.LoginType type, long timeCostInSec) {
        if (type != null) {
            AdEventLogger.onEvent("Light_GAME", eventStatus, type.getValue(), error, timeCostInSec);
        }
    }

    /**
     * Every bind result, success or failure, carries result code visitor_bind.
     */
    private void putErrorExtras(Intent intent, int error, String errorMsg) {
        intent.putExtra("error_code", error);
        intent.putExtra("error_msg", errorMsg);
        intent.putExtra("result_code", "visitor_bind");
    }

    private void onAuthResult(AuthResult authResult) {

    }

    /**
     * The first challenge builds the dialog: verifying passes the entered code to resendCode and
     * closes it, and resending asks the presenter to resume the login with the same request info,
     * whose reply returns through handleMsg. Later challenges update the existing dialog with the
     * new captcha and error.
     */
    private void showCaptcha(final AuthResult authResult) {
        GameLog.error();
        if (captchaDialog == null) {
            captchaDialog = CaptchaDialog.newInstance(authResult.captcha, authResult.requestInfo,
                    new CaptchaDialog.Callback() {
                        @Override
                        public void onVerify(String code, int actionCode) {
                            resendCode(code, actionCode);
                            dismissCaptchaDialog();
                        }

                        @Override
                        public void onResend() {
                            loginPresenter.resumeLogin(pageHelper, authResult.requestInfo);
                        }
                    });
        } else {
            captchaDialog
                    .update(authResult.captcha, authResult.errorMsg);
        }
        // The dialog is shown only when no fragment tagged captcha is attached, so repeated
        // challenges do not stack dialogs.
        if (getActivity().getSupportFragmentManager().findFragmentByTag("captcha") == null) {
            captchaDialog.show(getActivity().getSupportFragmentManager(), "captcha");
        }
    }

    /**
     * Hook for subclasses; empty here, so verifying only closes the dialog.
     */
    protected void resendCode(String text, int action) {
    }

    /**
     * Skips when there is no panel or the offset is unchanged; the keyboard opening from 0 to 740
     * sets a bottom margin of 740, and closing sets it back to 0. Left, top and right margins are
     * kept, and layout params that are not margin params throw a ClassCastException that is
     * swallowed.
     */
    protected void applyBottomMargin(int offset, ViewGroup bottomPanel) {
        try {
            if (bottomPanel != null && bottomInset != offset) {
                bottomInset = offset;
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) bottomPanel.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                        layoutParams.rightMargin,
                        bottomInset);
                bottomPanel.setLayoutParams(layoutParams);
            }
        } catch (Exception ignore) {
        }
    }

    protected void openWebPage(String url, String title, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_url", url);
        bundle.putString("extra_title", title);
        // The index is stored under the same "index" key that this class's onCreate reads into
        // pageIndex.
        bundle.putInt("index", index);
        WebFragment webPage = new WebFragment();
        webPage.setArguments(bundle);
        showFragment(webPage);
    }
}
