/*
 * Guest-bind scene of the one-key screen, tagged action_type_bind by newInstance. With that tag
 * the base class sends the current account's id and token and finishes through finishVisitorBind.
 * Authorization failure and timeout replace it with BindAccountFragment, while a failed login or
 * an other-way click pushes that fragment.
 */
package com.ss.union.login.sdk.onekey.scene;

import android.support.v4.app.Fragment;

import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.login.sdk.model.LGCarrierQueryResult;
import com.ss.union.login.sdk.onekey.OneKeyBaseFragment;
import com.ss.union.login.sdk.ui.fragment.BindAccountFragment;

public class VisitorBindFragment extends OneKeyBaseFragment {
    public static Fragment newInstance() {
        return FragmentBuilder.create(VisitorBindFragment.class).put("action_type", "action_type_bind").build();
    }

    @Override
    protected void showCarrierInfo(LGCarrierQueryResult result) {
        super.showCarrierInfo(result);
        logEvent("new_window_show", "guest_binding");
    }

    @Override
    protected void onAuthorizeFailed(String code, String msg) {
        showFragment(BindAccountFragment.newInstance());
    }

    @Override
    protected void onLoginFailed(String error, String errorMsg) {
        pushFragment(BindAccountFragment.newInstance());
    }

    @Override
    protected void onCancel() {
        // Cancelling ends the flow as a bind failure with code -1004, a cancel message and no
        // third argument.
        finishWithBindFail(-1004, "取消绑定", null);
    }

    @Override
    protected void onOtherWayLogin() {
        super.onOtherWayLogin();
        pushFragment(BindAccountFragment.newInstance());
    }

    @Override
    protected void onAuthorizeTimeout() {
        showFragment(BindAccountFragment.newInstance());
    }

    @Override
    protected String getOtherWayButtonText() {
        return "lg_login_bind_other_account";
    }

    @Override
    protected String getOneKeyButtonText() {
        return "lg_login_bind_current_phone";
    }

}
