/*
 * Public real-name entry points: register the global anti-addiction callback, start real-name
 * authentication from an activity with a listener, and check device real-name status through a
 * callback.
 */
package com.ss.union.sdk.realname;

import android.app.Activity;

import com.ss.union.login.sdk.listener.RealNameAuthListener;
import com.ss.union.sdk.realname.callback.AntiAddictionCallback;
import com.ss.union.sdk.realname.callback.DeviceRealNameCallback;

public interface RealNameApi {


    public void setAntiAddictionGlobalCallback(AntiAddictionCallback callback);

    void realNameAuth(Activity mActivity, RealNameAuthListener mLoginListener);

    /**
     * 检查设备实名状态
     *
     * @param callback 请求结果回调
     */
    public void checkDeviceRealName(DeviceRealNameCallback callback);

}
