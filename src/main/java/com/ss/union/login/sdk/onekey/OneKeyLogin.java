/*
 * Contract for one-key login: read phone info within a timeout, start a login from an activity,
 * and release the service behind it.
 */
package com.ss.union.login.sdk.onekey;

import android.app.Activity;

import com.ss.union.login.sdk.ui.onekey.callback.AuthorizeListener;
import com.ss.union.login.sdk.ui.onekey.callback.OneKeyAuthCallback;

public interface OneKeyLogin {
    void login(Activity activity, OneKeyAuthCallback oneKeyAuthCallback);

    void getPhoneInfo(AuthorizeListener authorizeListener, int timeout);

    void destroy();
}
