/*
 * Callbacks the presenter uses to drive the phone page: loading state, pushing the next fragment,
 * resending and send errors.
 */
package com.ss.union.login.sdk.phone;

import android.support.v4.app.Fragment;

import com.ss.union.login.sdk.mvp.Presenter;

public interface PhoneLoginView extends Presenter<PhonePresenter> {
    void hideLoading();

    void pushFragment(Fragment fragment);

    void resendCode(String mobile, int code);

    void showSendCodeError(int retCode, String retMsg);

    void showLoadingDialog();
}
