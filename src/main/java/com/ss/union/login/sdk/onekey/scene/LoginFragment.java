/*
 * Login scene of the one-key screen: newInstance tags the fragment with action_type_login, so the
 * base class logs login events and finishes with the user under "login". Authorization failure and
 * timeout replace it with the LoginFragment in the ui.fragment package, while a failed login or
 * the other-way button push that fragment.
 */
package com.ss.union.login.sdk.onekey.scene;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.login.sdk.model.LGCarrierQueryResult;
import com.ss.union.login.sdk.onekey.OneKeyBaseFragment;

public class LoginFragment extends OneKeyBaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static Fragment newInstance() {
        return FragmentBuilder.create(LoginFragment.class).put("action_type", "action_type_login").build();
    }

    @Override
    protected void showCarrierInfo(LGCarrierQueryResult result) {
        super.showCarrierInfo(result);
        // The window-show event is logged only after the base class has displayed the carrier
        // block.
        logEvent("new_window_show", "login_box");
    }

    @Override
    protected void onAuthorizeFailed(String code, String msg) {
        showFragment(com.ss.union.login.sdk.ui.fragment.LoginFragment.newInstance());
    }

    @Override
    protected void onLoginFailed(String error, String errorMsg) {
        pushFragment(com.ss.union.login.sdk.ui.fragment.LoginFragment.newInstance());
    }

    @Override
    protected void onCancel() {
        // Cancelling reports a login cancellation with its message string.
        cancelLogin("用户取消登录");
    }

    @Override
    protected void onOtherWayLogin() {
        super.onOtherWayLogin();
        pushFragment(com.ss.union.login.sdk.ui.fragment.LoginFragment.newInstance());
    }

    @Override
    protected void onAuthorizeTimeout() {
        showFragment(com.ss.union.login.sdk.ui.fragment.LoginFragment.newInstance());
    }

    @Override
    protected String getOtherWayButtonText() {
        return "lg_login_other_way";
    }

    @Override
    protected String getOneKeyButtonText() {
        return "lg_login_onekey_login_phone";
    }
}
