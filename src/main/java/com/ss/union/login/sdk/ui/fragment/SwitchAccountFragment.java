/*
 * Switch-account page built on the shared phone-login page with action type action_type_switch.
 * Toutiao or Douyin authorization logs the new account in through oauthLogin, creating a
 * LoginPresenter on demand if the page has none. Failures are shown and logged with a provider
 * index, and closing the page logs the click and cancels the switch. The guest entry does nothing
 * on this page.
 */
package com.ss.union.login.sdk.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.login.sdk.data.LoginTypes;
import com.ss.union.login.sdk.presenter.LoginPresenter;
import com.ss.union.login.sdk.phone.PhoneLoginFragment;
import com.ss.union.login.sdk.result.LGAccountSwitchResult;

import app.login.OauthManager;

public class SwitchAccountFragment extends PhoneLoginFragment {

    public static Fragment newInstance() {
        return FragmentBuilder.create(SwitchAccountFragment.class)
                .put("action_type", "action_type_switch")
                .build();
    }


    /**
     * Left empty, so a guest action on this page has no effect.
     */
    @Override
    protected void onGuestLogin() {
    }

    @Override
    protected void onCancel() {
        // The close click is logged before cancelSwitch, which receives the message from the
        // CANCEL_SWITCH result.
        AdEventLogger.onEvent("Light_GAME", "click_button","close_switch_account_window");
        cancelSwitch(LGAccountSwitchResult.CANCEL_SWITCH.getError_msg());
    }

    @Override
    protected void onToutiaoAuth() {
        AdEventLogger.onEvent("Light_GAME", "switch_account","TOUTIAO_AUTH");
        OauthManager.getInstance().authorizeToutiao(this.getActivity(), new OauthManager.OauthCallback() {
            @Override
            public void onSuccess(String code) {
                // Created on demand for the current activity and stored in the field, so later
                // authorizations reuse the same presenter.
                if(loginPresenter == null){
                    loginPresenter = new LoginPresenter(getActivity());
                }
                // Switching uses the same oauthLogin call as the login page, here with
                // LOGIN_TYPE_TT.
                loginPresenter.oauthLogin(pageHelper,code, LoginTypes.LoginType.LOGIN_TYPE_TT);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                showError(errorCode, msg);
                // The failure is shown on the page and logged with provider index 1.
                AdEventLogger.onEvent("Light_GAME", "login_other_account_fail", getLoginTypeName(LoginTypes.LoginType.LOGIN_TYPE_TT), "manual", 1, errorCode);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Same back-stack rule as the login page, under the scene_switch_account window name.
        if(!this.isInBackStack()){
            logEvent("new_window_show", "scene_switch_account");
        }
    }

    @Override
    protected void onDouyinAuth() {
        AdEventLogger.onEvent("Light_GAME", "switch_account","DOUYIN_AUTH");
        OauthManager.getInstance().authorizeDouyin(this.getActivity(), new OauthManager.OauthCallback() {
            @Override
            public void onSuccess(String code) {
                // Same on-demand creation as in the Toutiao handler.
                if(loginPresenter == null){
                    loginPresenter = new LoginPresenter(getActivity());
                }
                loginPresenter.oauthLogin(pageHelper,code, LoginTypes.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                showError(errorCode, msg);
                // Provider index 2 marks Douyin.
                AdEventLogger.onEvent("Light_GAME", "login_other_account_fail", getLoginTypeName(LoginTypes.LoginType.LOGIN_TYPE_DY), "manual", 2, errorCode);
            }
        });
    }
}
