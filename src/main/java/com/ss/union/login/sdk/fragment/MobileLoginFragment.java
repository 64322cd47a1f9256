package com.ss.union.login.sdk.fragment;

import android.view.View;

import com.ss.union.login.sdk.phone.PhoneLoginFragment;
import com.ss.union.login.sdk.result.LGAccountSwitchResult;

/**
 * Phone number page of the login-select and bind pages: only the number and "next", which sends
 * the SMS code and opens SmsCodeFragment; the other login types are on the page before.
 */
public class MobileLoginFragment extends PhoneLoginFragment {

    @Override
    protected void adjustForScene() {
        super.adjustForScene();
        visitorView.setVisibility(View.GONE);
        dyView.setVisibility(View.GONE);
        toutiaoView.setVisibility(View.GONE);
        findViewById("lg_tv_login_other_way").setVisibility(View.GONE);
    }

    @Override
    protected void onCancel() {
        if ("action_type_bind".equals(actionType)) {
            finishWithBindFail(-1004, "取消绑定", null);
        } else if ("action_type_switch".equals(actionType)) {
            cancelSwitch(LGAccountSwitchResult.CANCEL_SWITCH.getError_msg());
        } else {
            cancelLogin("用户取消登录");
        }
    }

    @Override
    protected void onGuestLogin() {
    }

    @Override
    protected void onToutiaoAuth() {
    }

    @Override
    protected void onDouyinAuth() {
    }
}
