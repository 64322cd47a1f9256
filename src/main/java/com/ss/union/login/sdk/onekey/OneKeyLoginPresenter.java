/*
 * Drives one-key login through a OneKeyLoginService looked up from ServiceManager, and registers
 * itself with its view when constructed. getPhoneInfo races the service callback against a
 * main-thread timeout: a delivered result cancels the pending timeout, and a fired timeout mutes
 * any later result through the volatile timedOut flag. login wraps the caller's callback so that
 * results reach it only while the activity is alive and not finishing. The authClient field is the
 * shared state: destroy cancels and clears it, and both entry points check it before doing
 * anything else.
 */
package com.ss.union.login.sdk.onekey;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ss.union.gamecommon.util.LogUtils;
import com.ss.union.login.sdk.ui.onekey.callback.AuthorizeListener;
import com.ss.union.login.sdk.ui.onekey.callback.OneKeyAuthCallback;

import core.auth.sdk.api.network.response.OneKeyLoginResponse;
import core.auth.sdk.api.onekey.OneKeyLoginCallback;
import core.auth.sdk.api.onekey.service.OneKeyLoginService;
import core.auth.sdk.api.onekey.support.OneKeyError;
import core.auth.sdk.api.onekey.support.PhoneInfoCallback;
import core.auth.sdk.api.onekey.support.ServiceManager;

import java.lang.ref.WeakReference;

public class OneKeyLoginPresenter implements OneKeyLogin{

    private final OneKeyLoginBridge view;

    // set once the timeout fires; late results are then ignored
    private volatile boolean timedOut = false;

    /**
     * Package-private, so only code in this package creates it; the constructor hands this
     * presenter to the view through setPresenter.
     */
    OneKeyLoginPresenter(OneKeyLoginBridge view){
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void destroy() {
        // After this, getPhoneInfo and login fail at once with code 10002.
        if(authClient != null){
            this.authClient.cancel();
            authClient = null;
        }
    }

    @Override
    public void getPhoneInfo(final AuthorizeListener listener, int timeout) {
        // Reset on every call, so a timeout from an earlier request does not mute this request's
        // result.
        timedOut = false;
        // A new Handler per call, so removeCallbacksAndMessages(null) below clears only this
        // call's timeout and leaves nothing else on the main looper touched.
        final Handler handler = new Handler(Looper.getMainLooper());
        if(authClient == null){
            listener.onFail("10002","一键登录service没有成功初始化");
        }else {
            Runnable timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    timedOut = true;
                    LogUtils.debug("OneKeyLoginPresenter","getPhoneInfo:timeout");
                    listener.onTimeout();
                    // Any Throwable from cancel is swallowed, including a NullPointerException if
                    // destroy has already cleared authClient, so onTimeout has already been
                    // reported either way.
                    try{
                        authClient.cancel();
                    }catch(Throwable t){}
                }
            };
            // The delay is in milliseconds, as postDelayed takes it; for example 3000 runs the
            // timeout three seconds later unless a result removes it first.
            handler.postDelayed(timeoutRunnable,timeout);
            PhoneInfoCallback phoneInfoCallback = new PhoneInfoCallback() {
                @Override
                public void onSuccess(Bundle data) {
                    LogUtils.debug("OneKeyLoginPresenter","getPhoneInfo:onSuccess: "+data);
                    if(!timedOut){
                        // Dropping the pending timeout keeps onTimeout from firing after the
                        // listener has already had onSuccess.
                        handler.removeCallbacksAndMessages(null);
                        String phoneNum =  data.getString("security_phone");
                        String netType =  data.getString("net_type");
                        listener.onSuccess(phoneNum,netType);
                    }
                }
                @Override
                public void onError(OneKeyError error) {
                    LogUtils.debug("OneKeyLoginPresenter","getPhoneInfo:onError: "+ error.errorCode+",:error: "+error.errorMsg);
                    if(!timedOut){
                        handler.removeCallbacksAndMessages(null);
                        listener.onFail(error.errorCode, error.errorMsg);
                    }
                }
            };
            // timedOut is volatile, so a callback running on another thread still sees the flag
            // that the main-thread timeout sets.
            authClient.getPhoneInfo(phoneInfoCallback);
        }
    }

    /**
     * Field initializers run before the constructor body, so the service is already looked up when
     * the view receives this presenter.
     */
    private OneKeyLoginService authClient = ServiceManager.getService(OneKeyLoginService.class);

    @Override
    public void login(final Activity activity, final OneKeyAuthCallback callback) {
        if (authClient == null) {
            // As in getPhoneInfo: no service (or destroyed), the call fails at once.
            callback.onFail("10002", "一键登录service没有成功初始化");
            return;
        }
        // The result handlers capture only this weak reference, so they do not themselves keep the
        // activity alive while the login is pending.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        OneKeyLoginCallback listener = new OneKeyLoginCallback(activity) {
            @Override
            public void onError(OneKeyError error) {
                logLoginError(error);
                // Errors are always logged, but reported to the caller only while the activity
                // still exists and is not finishing.
                if (!isActivityFinished()) {
                    callback.onFail(error.errorCode, error.errorMsg);
                }
            }

            boolean isActivityFinished() {
                return activityRef.get() == null || activityRef.get().isFinishing();
            }

            @Override
            public void onSuccess(OneKeyLoginResponse result) {
                LogUtils.debug("OneKeyLoginPresenter", "一键登录成功: ");
                if (!isActivityFinished()) {
                    callback.onSuccess(result);
                }
            }
        };
        authClient.login(listener);
    }

    /**
     * Wrapped so that a failure inside LogUtils cannot stop onError from reaching the caller's
     * callback.
     */
    private void logLoginError(OneKeyError error) {
        try {
            LogUtils.error("OneKeyLoginPresenter","=============一键登录失败=================>");
            LogUtils.error("OneKeyLoginPresenter","code="+error.errorCode+",msg="+error.errorMsg);
            LogUtils.error("OneKeyLoginPresenter","<============一键登录失败==================");
        } catch (Throwable ignore) {
        }
    }

}
