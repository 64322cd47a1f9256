/*
 * Account-switch scene of the one-key screen, tagged action_type_switch by newInstance so the base
 * class finishes under "switch_account". Unlike the other scenes, it skips the one-key block when
 * the carrier number matches the last logged-in user. In that case it shows the
 * SwitchAccountFragment in the ui.fragment package instead. That same fragment is shown on
 * authorization failure or timeout and pushed after a failed login or an other-way click.
 */
package com.ss.union.login.sdk.onekey.scene;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ss.union.gamecommon.util.LogUtils;
import com.ss.union.login.sdk.util.FragmentBuilder;
import com.ss.union.login.sdk.data.LoginTypes;
import com.ss.union.login.sdk.model.LGCarrierQueryResult;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.onekey.OneKeyBaseFragment;
import com.ss.union.login.sdk.result.LGAccountSwitchResult;

import app.account.core.AccountManager;

public class SwitchAccountFragment extends OneKeyBaseFragment {
    public static Fragment newInstance() {
        return FragmentBuilder.create(SwitchAccountFragment.class).put("action_type", "action_type_switch").build();
    }

    @Override
    protected void showCarrierInfo(LGCarrierQueryResult result) {
        //先判断是否已用同一个手机号登录，如果是则直接走正常登录流程
        if (isLoggedInWithSamePhone(result)){
            // The replacement fragment was already shown inside isLoggedInWithSamePhone, so this
            // branch only logs.
            LogUtils.log("", "the phone has login,direct jump to normal login");
        } else{
            super.showCarrierInfo(result);
            logEvent("new_window_show", "scene_switch_account");
        }

    }

    @Override
    protected void onAuthorizeFailed(String code, String msg) {
        showFragment(com.ss.union.login.sdk.ui.fragment.SwitchAccountFragment.newInstance());
    }

    @Override
    protected void onLoginFailed(String error, String errorMsg) {
        pushFragment(com.ss.union.login.sdk.ui.fragment.SwitchAccountFragment.newInstance());
    }

    @Override
    protected void onCancel() {
        // The cancel message comes from LGAccountSwitchResult.CANCEL_SWITCH.
        cancelSwitch(LGAccountSwitchResult.CANCEL_SWITCH.getError_msg());
    }

    @Override
    protected void onOtherWayLogin() {
        super.onOtherWayLogin();
        pushFragment(com.ss.union.login.sdk.ui.fragment.SwitchAccountFragment.newInstance());
    }

    @Override
    protected void onAuthorizeTimeout() {
        showFragment(com.ss.union.login.sdk.ui.fragment.SwitchAccountFragment.newInstance());
    }

    /**
     * Besides returning the check result, it shows the switch fragment itself on a match. A match
     * needs a last user whose login type is cloud phone or phone and whose mobile equals the
     * carrier number. For example, a last phone login with the same mobile returns true, while a
     * different login type returns false even with the same number.
     */
    private boolean isLoggedInWithSamePhone(LGCarrierQueryResult result){
        User lastLoginUser = AccountManager.getInstance().getLastLoginUser();
        if (lastLoginUser != null) {
            if ((TextUtils.equals(lastLoginUser.login_type, LoginTypes.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue()) || TextUtils.equals(lastLoginUser.login_type, LoginTypes.LoginType.LOGIN_TYPE_PHONE.getValue()))
                    && TextUtils.equals(result.getPhone(), lastLoginUser.mobile)) {
                showFragment(com.ss.union.login.sdk.ui.fragment.SwitchAccountFragment.newInstance());
                return true;
            }
        }
        return false;
    }
    @Override
    protected String getOtherWayButtonText() {
        return "lg_login_switch_other_account";
    }

    @Override
    protected String getOneKeyButtonText() {
        return "lg_login_switch_current_phone";
    }

}
