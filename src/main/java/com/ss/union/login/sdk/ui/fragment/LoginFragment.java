/*
 * Login page built on the shared phone-login page with action type action_type_login; it shows the
 * visitor entry and handles guest, token and OAuth logins. A guest click either retries the cached
 * account's token, when auto login is allowed, or starts a visitor login. handleMsg receives the
 * outcome as message 10 (success) or 11 (failure) and passes other payloads to the base page.
 * Certain token-login failures clear the cached canAutoLogin flag and fall back to a visitor
 * login. The cachedAccount field links the guest click to that later failure handling.
 */
package com.ss.union.login.sdk.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bytedance.applog.AppLog;
import com.ss.union.login.sdk.data.TokenLoginResult;
import com.ss.union.login.sdk.model.LoginResult;
import com.ss.union.login.sdk.data.LoginTypes;
import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.login.sdk.fragment.BasePageFragment;
import com.ss.union.login.sdk.model.LoginCache;
import com.ss.union.login.sdk.presenter.LoginPresenter;
import com.ss.union.login.sdk.phone.PhoneLoginFragment;
import com.ss.union.sdk.realname.AntiAddictionController;

import app.log.GameLog;
import app.login.OauthManager;
import app.account.core.AccountManager;

public class LoginFragment extends PhoneLoginFragment {

    public static Fragment newInstance() {
        return FragmentBuilder.create(LoginFragment.class)
                .put("action_type", "action_type_login")
                .build();
    }

    @Override
    protected void adjustForScene() {
        super.adjustForScene();
        // Set after the base adjustments, so this visibility overrides whatever
        // super.adjustForScene chose.
        visitorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleMsg(Message msg) {
        // Messages that arrive once the fragment has no activity are dropped, since the handlers
        // below call getActivity().
        if (getActivity() != null){
            switch (msg.what){

                //login result
                case 10:
                    // Only a LoginResult is handled here, as a guest success; any other payload
                    // under code 10 goes to the base page.
                    if (msg.obj instanceof LoginResult){
                        dismissLoading();
                        LoginResult loginResult = (LoginResult) msg.obj;
                        AdEventLogger.onEvent("Light_GAME", "login_success","GUEST","manual");
                        // The page finishes with the user first, and the base page then handles
                        // the same message.
                        finishWithUser(loginResult.user, "login");
                        super.handleLoginResult(msg);
                    }else {
                        super.handleMsg(msg);
                    }
                    break;

                case 11:
                    // Loading is dismissed for every failure payload, including the ones passed on
                    // to the base page.
                    dismissLoading();
                    Object objError = msg.obj;
                    if (objError instanceof LoginResult){
                        // Base handling runs first, then the guest-specific logging and error
                        // display.
                        super.handleLoginResult(msg);
                        handleLoginFailure(((LoginResult) msg.obj));
                    }else if (objError instanceof TokenLoginResult){
                        TokenLoginResult error = (TokenLoginResult) objError;
                        int code = error.code;
                        // these codes drop the cached auto login and start a guest login instead of showing an error
                        if (code != 10000 && code != 10001 && code != 10010){
                            // Any other code, for example 20000, is only shown, and the cached
                            // account keeps canAutoLogin.
                            showError(code, error.message);
                        }else {
                            // cachedAccount is whatever the last onGuestLogin read, and it stays
                            // null if no cache existed then.
                            if (cachedAccount != null){
                                cachedAccount.canAutoLogin = false;
                                // Saving the cleared flag makes the next onGuestLogin skip this
                                // token and go straight to a visitor login.
                                AccountManager.getInstance().saveLoginCache(getActivity(), cachedAccount);
                            }
                            // Loading was already dismissed above, so this retry runs without the
                            // loading indicator.
                            LoginPresenter.visitorLogin(getActivity().getApplicationContext(), pageHelper);
                        }
                        // Logged for every TokenLoginResult, whether it was shown or retried as a
                        // visitor login.
                        AdEventLogger.onEvent("Light_GAME", "login_fail",BasePageFragment.getAuthTypeName(error.loginType),"manual", error.code,6L,error.detail);
                        GameLog.logVisitorAutoLoginFail(error.code,error.message);
                    }else {
                        super.handleMsg(msg);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCancel() {
        cancelLogin("用户取消登录");
    }

    /**
     * Code 50000 is not shown on the page: the failure goes to the caller and the anti-addiction
     * controller tracks the activity; every other code is shown as an error.
     */
    private void handleLoginFailure(LoginResult loginResult) {
        int code = loginResult.code;
        // Logged for every code before the branch, under GUEST.
        AdEventLogger.onEvent("Light_GAME", "login_fail", "GUEST","manual",code, 6L,loginResult.detail);
        if(code == 50000){
            notifyLoginFail(code,loginResult.message,"login");
            AntiAddictionController.getInstance().trackActivity(getActivity());
        }else{
            showError(loginResult.code, loginResult.message);
        }
    }

    /**
     * Account read from the login cache on a guest click, kept so that a later token-login failure
     * can turn off its auto login.
     */
    private LoginCache cachedAccount;

    @Override
    protected void onGuestLogin() {
        AdEventLogger.onEvent("Light_GAME", "click_login","GUEST");
        // Loading stays up until handleMsg receives a LoginResult under code 10 or any message
        // under code 11.
        showLoading();
        cachedAccount = AccountManager.getInstance().getLoginCache(getActivity());
        // Auto login needs both a cached account and its canAutoLogin flag; otherwise a fresh
        // visitor login is started.
        if (cachedAccount != null && cachedAccount.canAutoLogin){
            GameLog.logAutoLoginSelect();
            AdEventLogger.onEvent("Light_GAME", "auto_login","GUEST");
            // Sends the cached user's token and login type together with the AppLog device id.
            LoginPresenter.tokenLogin(getActivity().getApplicationContext(), pageHelper, cachedAccount.user.token, cachedAccount.user.login_type, AppLog.getDid());
        }else {
            GameLog.logVisitorLoginSelect();
            LoginPresenter.visitorLogin(getActivity().getApplicationContext(), pageHelper);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Logs the show event when the page opens in place of the one-key page, not when it is
        // pushed over it (the one-key page logged it), as the bind and switch pages do.
        if(!this.isInBackStack()){
            logEvent("new_window_show", "login_box");
        }
    }

    @Override
    protected void onToutiaoAuth() {
        AdEventLogger.onEvent("Light_GAME", "click_login","TOUTIAO_AUTH");
        OauthManager.getInstance().authorizeToutiao(this.getActivity(), new OauthManager.OauthCallback() {
            @Override
            public void onSuccess(String ticket) {
                // With no loginPresenter the ticket goes unused and no error is shown.
                if(loginPresenter!=null){
                    loginPresenter.oauthLogin(pageHelper,ticket, LoginTypes.LoginType.LOGIN_TYPE_TT);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                showError(errorCode, msg);
                // Provider index 1 marks Toutiao, as on the bind and switch pages.
                AdEventLogger.onEvent("Light_GAME", "login_other_account_fail", getLoginTypeName(LoginTypes.LoginType.LOGIN_TYPE_TT), "manual", 1, errorCode);
            }
        });
    }

    @Override
    protected void onDouyinAuth() {
        AdEventLogger.onEvent("Light_GAME", "click_login","DOUYIN_AUTH");
        OauthManager.getInstance().authorizeDouyin(this.getActivity(), new OauthManager.OauthCallback() {
            @Override
            public void onSuccess(String ticket) {
                loginPresenter.oauthLogin(pageHelper,ticket, LoginTypes.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                showError(errorCode, msg);
                AdEventLogger.onEvent("Light_GAME", "login_other_account_fail", getLoginTypeName(LoginTypes.LoginType.LOGIN_TYPE_DY), "manual", 2, errorCode);
            }
        });
    }
}
