/*
 * Shows a login choice screen with Toutiao and Douyin authorization, guest login, SMS login and
 * two terms pages. Each button goes through onButtonClick: when the AppLog device id (did) is
 * already known the action runs at once, otherwise the click type is stored and message -1000 is
 * posted to pageHelper, which shows loading and schedules -1001 after 2000 ms. The did callback
 * registered in onCreate can post -1001 sooner, and -1001 replays the stored click once the did is
 * non-empty. Login outcomes return through pageHelper as messages 10 and 11, handled in handleMsg.
 * A token failure with code 10000, 10001 or 10010 turns off auto-login in the cache and falls back
 * to visitor login.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.account.core.AccountManager;
import app.log.GameLog;
import app.login.OauthManager;
import com.bytedance.applog.AppLog;
import com.ss.union.gamecommon.util.CommonUtils;
import com.ss.union.gamecommon.util.FragmentBackHelper;
import com.ss.union.gamecommon.util.LogUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.LoginConstants;
import com.ss.union.login.sdk.data.TokenLoginResult;
import com.ss.union.login.sdk.model.LoginResult;
import com.ss.union.login.sdk.data.LoginTypes;
import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.login.sdk.model.LoginCache;
import com.ss.union.login.sdk.presenter.LoginPresenter;
import com.ss.union.sdk.realname.AntiAddictionController;

/**
 * 登录选择页面
 *
 */
public class LoginSelectFragment extends BasePageFragment implements FragmentBackHelper.BackPressHandler {
    /**
     * Set in onActivityCreated and used by the OAuth calls and autoLogin, so those clicks rely on
     * the fragment being attached by then.
     */
    private Activity activity;
    private TextView dyLoginButton; // 抖音登陆按钮
    private TextView ttLoginButton; // 头条登陆按钮
    private TextView guestLoginButton; // 一键登陆按钮
    private TextView smsLoginButton; // 短信验证登陆按钮
    private TextView userAgreementButton; // 用户协议按钮
    private TextView userServiceButton; // 用户服务协议按钮
    /**
     * Only the latest pending click is kept: a second click while waiting overwrites the first. It
     * is set back to null after each -1001 is handled.
     */
    private String clickType; // 方便did未准备好执行参数同步
    /**
     * Filled only by autoLogin, so it stays null unless a guest login ran on this page. The
     * message 11 token-failure branch reads it to clear canAutoLogin.
     */
    private LoginCache loginCache; // 本地登陆记录方便匹配展示
    /**
     * Computed once in onCreate and set to true by the did callback. Nothing sets it back to
     * false.
     */
    private boolean didReady;  // did是否准备就绪，只有准备后再允许登陆操作。

    /**
     * Every early click posts another -1000, so repeated clicks schedule several delayed -1001
     * messages. The first -1001 handled removes the pending copies.
     */
    private void onButtonClick(String type) {
        if (!didReady) { // did没有准备好时先记录点击类型，等待did就绪
            clickType = type;
            pageHelper.sendEmptyMessage(-1000);
        } else { // 准备后执行登陆操作
            handleClickEvent(type);
        }
    }

    /**
     * A null or empty type, for example a -1001 that arrives with no stored click, only writes the
     * log line. Unknown strings match no case and do nothing.
     */
    private void handleClickEvent(String type) {
        logAccount("clickEventDispatch() click_type:" + type);
        if (CommonUtils.isEmpty(type)) {
            return;
        }

        switch (type) {
            case "TOUTIAO_AUTH": // 头条登陆
                loginToutiao();
                break;
            case "DOUYIN_AUTH": // 抖音登陆
                loginDouyin();
                break;
            case "GUEST":
                loginAsGuest(); // 一键登陆
                break;
            case "APP_CLOUD_MOBILE": // 短信登陆
                startMobileLogin();
                break;
            case "user_agree": // 用户协议
                openUserAgreement();
                break;
            // The phone_privacy button opens the user service terms through openUserServiceTerm.
            case "phone_privacy": // 用户服务协议
                openUserServiceTerm();
                break;
        }
    }

    // 设置按钮点击事件
    private void setClickListeners() {
        // 头条登陆
        ttLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick("TOUTIAO_AUTH");
            }
        });

        // The Douyin button also goes through onButtonClick, so it waits for the did like every
        // other button.
        dyLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick("DOUYIN_AUTH");
            }
        });

        // 一键登陆
        guestLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick("GUEST");
            }
        });

        // 短信登陆
        smsLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick("APP_CLOUD_MOBILE");
            }
        });

        // 用户协议
        userAgreementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick("user_agree");
            }
        });

        // 用户服务协议
        userServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick("phone_privacy");
            }
        });
    }

    // 打开用户服务条款
    private void openUserServiceTerm() {
        // The event label is "phone_privacy", matching the click type that routes here.
        AdEventLogger.onEvent("Light_GAME", "click_button", "phone_privacy", 0, 1L);
        openWebPage(LoginConstants.USER_SERVICE_TERM_URL,
                getString(ResourceUtils.getInstance().getResourceId("string", "tt_ss_user_service_term")), 1);
    }

    // 打开用户协议
    private void openUserAgreement() {
        AdEventLogger.onEvent("Light_GAME", "click_button", "user_agreement", 0, 1L);
        openWebPage(LoginConstants.USER_AGREEMENT_URL,
                getString(ResourceUtils.getInstance().getResourceId("string", "tt_ss_user_agreement")), 1);
    }

    // 开启手机登陆
    private void startMobileLogin() {
        // Only logs and opens the SMS page; no login request is made from this fragment.
        AdEventLogger.onEvent("Light_GAME", "click_login", "APP_CLOUD_MOBILE");
        openSmsLoginPage();
    }

    // 游客登陆
    private void loginAsGuest() {
        AdEventLogger.onEvent("Light_GAME", "click_login", "GUEST");
        autoLogin();
    }

    // 抖音登陆
    private void loginDouyin() {
        AdEventLogger.onEvent("Light_GAME", "click_login", "DOUYIN_AUTH");
        requestDouyinAuth();
    }

    // 头条登陆
    private void loginToutiao() {
        AdEventLogger.onEvent("Light_GAME", "click_login", "TOUTIAO_AUTH");
        requestToutiaoAuth();
    }

    // 通过头条授权登陆
    private void requestToutiaoAuth() {
        // On success the authorization code goes to loginPresenter.oauthLogin with the Toutiao
        // login type, and its result comes back as a pageHelper message. A null presenter drops
        // the code. A failure shows the error and logs login_fail.
        OauthManager.getInstance().authorizeToutiao(activity, new OauthManager.OauthCallback() {
            @Override
            public void onSuccess(String code) {
                if (loginPresenter != null) {
                    loginPresenter.oauthLogin(pageHelper, code, LoginTypes.LoginType.LOGIN_TYPE_TT);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                showError(errorCode, errorMessage);
                AdEventLogger.onEvent("Light_GAME", "login_fail", "TOUTIAO_AUTH", "manual", errorCode, 1L);
            }
        });
    }

    // 通过抖音授权登陆
    private void requestDouyinAuth() {
        // Follows the same flow as the Toutiao request but passes the Douyin login type.
        OauthManager.getInstance().authorizeDouyin(activity, new OauthManager.OauthCallback() {
            @Override
            public void onSuccess(String code) {

                loginPresenter.oauthLogin(pageHelper, code, LoginTypes.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                showError(errorCode, errorMessage);
                AdEventLogger.onEvent("Light_GAME", "login_fail", "DOUYIN_AUTH", "manual", errorCode, 2L);
            }
        });
    }

    // 自动登陆
    private void autoLogin() {
        // Loading stays visible until handleMsg receives message 10 or 11.
        showLoading();
        loginCache = AccountManager.getInstance().getLoginCache(activity);
        // canAutoLogin is cleared after a token failure with code 10000, 10001 or 10010. A later
        // guest click therefore takes the visitor path instead of reusing the same cached token.
        if (loginCache != null && loginCache.canAutoLogin) { // 如果本地有过一键登陆记录，直接登陆。否则生成账号
            GameLog.logAutoLogin();
            AdEventLogger.onEvent("Light_GAME", "auto_login", "GUEST");
            // Reuses the cached token and login_type together with the current did.
            LoginPresenter.tokenLogin(activity.getApplicationContext(), pageHelper, loginCache.user.token,
                    loginCache.user.login_type, AppLog.getDid());
        } else {
            GameLog.logVisitorLoginSelect();
            LoginPresenter.visitorLogin(activity.getApplicationContext(), pageHelper);
        }
    }


    /**
     * Passes index 1 and the current actionType to MobileLoginFragment.
     */
    private void openSmsLoginPage() {
        showFragment(FragmentBuilder.create(MobileLoginFragment.class).put("index",
                1).put("action_type", actionType).build());
    }

    @Override
    public boolean handleBackPress() {
        // Returns true when logging is disabled and false when it is enabled.
        return ! LogUtils.isEnabled();
    }

    @Override
    public void handleMsg(Message msg) {
        // Messages can arrive after the fragment detaches, for example the 2000 ms delayed -1001,
        // so they are ignored without an activity.
        if (getActivity() == null)  {
            return;
        }

        switch (msg.what) {
            case -1001: // did已经就绪
                // Both the did callback and the delayed timeout post -1001, so the first one
                // handled drops any pending copy. clickType is cleared once handled or abandoned,
                // so a later -1001 replays no click.
                pageHelper.removeMessages(-1001);
                dismissLoading();
                // The timeout copy can arrive while the did is still empty. Then error -25 is
                // shown and the stored click is dropped.
                if (CommonUtils.isEmpty(AppLog.getDid())) {
                    showError(-25, "获取初始化信息失败,请稍后重试");
                } else {
                    handleClickEvent(clickType);
                    // window_show is logged here because onCreate logs it only when the did was
                    // ready at creation.
                    AdEventLogger.onEvent("Light_GAME", "window_show", "login");
                }
                clickType = null;
                break;
            case -1000: // 等待did就绪
                showLoading();
                // Example: a click at 0 ms with no did shows loading and queues -1001 for 2000 ms.
                // If the did callback fires at 500 ms, its -1001 replays the click and removes the
                // queued one.
                pageHelper.sendMessageDelayed(Message.obtain(pageHelper, -1001),
                        2000L);
                break;

            case 10: // 一键登陆成功
                // Only a LoginResult payload counts as guest success here; any other payload goes
                // to the base handler.
                if (!(msg.obj instanceof LoginResult)) {
                    super.handleMsg(msg);
                    break;
                }

                dismissLoading();
                LoginResult loginResult = (LoginResult) msg.obj;
                AdEventLogger.onEvent("Light_GAME", "login_success", "GUEST", "manual");
                // Hands the logged-in user to finishWithUser with the "login" tag.
                finishWithUser(loginResult.user, "login");
                break;

            case 11: // 登陆失败
                dismissLoading();
                // A LoginResult failure is handled before the TokenLoginResult check. Other object types
                // go to the base class, which also receives every other message code.
                if (msg.obj instanceof LoginResult) {
                    LoginResult result = (LoginResult) msg.obj;
                    handleLoginFailure(result);
                    break;
                }
                if (!(msg.obj instanceof TokenLoginResult)) {
                    super.handleMsg(msg);
                    break;
                }
                TokenLoginResult error = (TokenLoginResult) msg.obj;
                // These three codes are handled as an unusable cached token. Auto-login is
                // switched off and saved so the next guest click skips it, and a visitor login
                // starts at once. Any other code only shows the error.
                switch (error.code) {
                    case 10000:
                    case 10001:
                    case 10010:
                        if (loginCache != null) {
                            loginCache.canAutoLogin = false;
                            AccountManager.getInstance().saveLoginCache(getActivity(), loginCache);
                        }
                        LoginPresenter.visitorLogin(getActivity().getApplicationContext(), pageHelper);
                        break;
                    default:
                        showError(error.code, error.message);
                }
                // Logged for every token failure, including the three fallback codes. The login
                // type is turned into a name through getAuthTypeName.
                AdEventLogger.onEvent("Light_GAME", "login_fail",
                        getAuthTypeName(error.loginType), "manual", error.code, 6L, error.detail);
                GameLog.logVisitorAutoLoginFail(error.code, error.message);
                break;

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the activity is null the field stays null, and the OAuth and guest paths that use it
        // would get null.
        activity = getActivity();
        if (activity == null) {
            return;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Falls back to "action_type_login" when the key is absent. With no arguments at all,
            // actionType keeps whatever value it already has.
            actionType = bundle.getString("action_type",
                    "action_type_login");
        }
        // The did is checked only here. If it is missing, readiness comes only from the callback
        // below or from the delayed -1001 timeout.
        didReady = !CommonUtils.isEmpty(AppLog.getDid());
        if (!didReady) {
            AccountManager.getInstance().addDidCallback(new AccountManager.DidCallback() {
                @Override
                public void onDidReady(String did) {
                    // An empty did is ignored, leaving the 2000 ms timeout to report the failure.
                    if (CommonUtils.isEmpty(did)) {
                        return;
                    }

                    didReady = true;
                    pageHelper.sendEmptyMessage(-1001);
                }
            });
        } else {
            AdEventLogger.onEvent("Light_GAME", "window_show", "login");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and view ids are looked up by name through ResourceUtils rather than through
        // generated R constants.
        View view = inflater.inflate(ResourceUtils.getInstance().getResourceId("layout",
                "lg_tt_ss_login_select_layout"), container, false);
        ttLoginButton = view.findViewById(ResourceUtils.getInstance().getResourceId("id", "tt_login_btn"));
        dyLoginButton = view.findViewById(ResourceUtils.getInstance().getResourceId("id", "dy_login_btn"));
        guestLoginButton = view.findViewById(ResourceUtils.getInstance().getResourceId("id", "visitor_login_btn"));
        smsLoginButton = view.findViewById(ResourceUtils.getInstance().getResourceId("id", "sms_login_btn"));
        userAgreementButton = view.findViewById(ResourceUtils.getInstance().getResourceId("id", "btn_user_agreement"));
        userServiceButton = view.findViewById(ResourceUtils.getInstance().getResourceId("id", "btn_user_service"));
        underlineText(userAgreementButton);
        underlineText(userServiceButton);
        setClickListeners();
        return view;
    }

    // 下划线处理
    private void underlineText(TextView view) {
        // setFlags replaces every paint flag with underline alone, which clears anti-aliasing. The
        // next line turns anti-aliasing back on.
        view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        view.getPaint().setAntiAlias(true); // 抗锯齿
    }

    // 登陆失败处理
    private void handleLoginFailure(LoginResult result) {
        int status = result.code;
        // Logged under the "GUEST" label whatever the failure code is.
        AdEventLogger.onEvent("Light_GAME", "login_fail", "GUEST", "manual", status, 6L, result.detail);

        // Status 50000 passes the activity to AntiAddictionController.trackActivity instead of
        // showing an error. Any other status shows its code and message.
        if (status == 50000) { // 需要实名认证
            AntiAddictionController.getInstance().trackActivity(getActivity());
        } else {
            showError(result.code, result.message);
        }
    }
}
