/*
 * Bind page built on the shared phone-login page with action type action_type_bind: it links a
 * Toutiao or Douyin account to the current user. On a successful authorization the access token
 * goes to bindAccount together with the user id held by AccountManager; on failure the error is
 * shown and logged with a provider index. Closing the page ends it with bind failure -1004, and
 * the guest entry does nothing here.
 */
package com.ss.union.login.sdk.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.login.sdk.data.LoginTypes;
import com.ss.union.login.sdk.phone.PhoneLoginFragment;

import app.login.OauthManager;
import app.account.core.AccountManager;

public class BindAccountFragment extends PhoneLoginFragment {

    public static Fragment newInstance() {
        return FragmentBuilder.create(BindAccountFragment.class)
                .put("action_type", "action_type_bind")
                .build();
    }

    @Override
    protected void onCancel() {
        // Closing reports a bind failure with its own code, -1004, rather than a plain cancel.
        finishWithBindFail(-1004, "取消绑定", null);
    }

    /**
     * Left empty, so a guest action on this page has no effect.
     */
    @Override
    protected void onGuestLogin() {

    }

    @Override
    protected void onToutiaoAuth() {
        logEvent("click_bind", "TOUTIAO_AUTH");
        OauthManager.getInstance().authorizeToutiao(this.getActivity(), new OauthManager.OauthCallback() {
            @Override
            public void onSuccess(String accessToken) {
                // The user id is read from AccountManager when authorization succeeds, not when
                // the page opened, and is bound to the token just granted.
                BindAccountFragment.this.loginPresenter.bindAccount(BindAccountFragment.this.pageHelper, LoginTypes.LoginType.LOGIN_TYPE_TT, AccountManager.getInstance().getUserId(), accessToken);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                BindAccountFragment.this.showError(errorCode, msg);
                // The fifth argument is 1 for Toutiao and 2 for Douyin, the same pairing the login
                // and switch pages use.
                AdEventLogger.onEvent("Light_GAME", "login_other_account_fail", BindAccountFragment.this.getLoginTypeName(LoginTypes.LoginType.LOGIN_TYPE_TT), "manual", 1, errorCode);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Same back-stack rule as the login page, under the guest_binding window name.
        if(!this.isInBackStack()){
            logEvent("new_window_show", "guest_binding");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDouyinAuth() {
        logEvent("click_bind", "DOUYIN_AUTH");
        OauthManager.getInstance().authorizeDouyin(this.getActivity(), new OauthManager.OauthCallback() {
            @Override
            public void onSuccess(String accessToken) {
                // Same flow as the Toutiao handler, with LOGIN_TYPE_DY in place of LOGIN_TYPE_TT.
                BindAccountFragment.this.loginPresenter.bindAccount(BindAccountFragment.this.pageHelper, LoginTypes.LoginType.LOGIN_TYPE_DY, AccountManager.getInstance().getUserId(), accessToken);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                BindAccountFragment.this.showError(errorCode, msg);
                AdEventLogger.onEvent("Light_GAME", "login_other_account_fail", BindAccountFragment.this.getLoginTypeName(LoginTypes.LoginType.LOGIN_TYPE_DY), "manual", 2, errorCode);
            }
        });
    }
}
