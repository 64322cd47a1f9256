/*
 * Sends the three real-name and anti-addiction requests. Each method builds its parameters from
 * commonParams plus its own. post then runs the request on a new thread, lets a ResponseReader
 * copy the reply into the caller's object, and sends that object to the handler. Calls are
 * independent and share nothing but the context.
 */
package com.ss.union.sdk.realname.service;

import android.content.Context;
import android.os.Handler;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.network.NameValuePair;
import com.ss.union.gamecommon.network.NetworkClient;
import com.ss.union.gamecommon.util.LogUtils;
import com.ss.union.login.sdk.LoginConstants;
import com.ss.union.sdk.realname.bean.AccountRealNameAuthData;
import com.ss.union.sdk.realname.bean.RealNameAuthData;
import com.ss.union.sdk.realname.message.RealNameCheckMessage;
import com.ss.union.sdk.realname.request.AntiAddictionInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 实名、防沉迷接口请求。请求在子线程执行，结果填入传入的对象，
 * 以消息 10（成功）或 11（失败）发给 handler，msg.obj 为该对象。
 */
public class AntiAddictionNotifier {
    private static final String TAG = "AntiAddiNotifier";
    private final Context context;

    public AntiAddictionNotifier(Context context) {
        this.context = context;
    }

    /**
     * 查询防沉迷信息（剩余时长、服务器时间、开关）
     */
    public void requestInfo(final Handler handler, final AntiAddictionInfo info) {
        // A fresh list is built per call, so fields added here never leak into another request.
        List<NameValuePair> params = commonParams();
        params.add(new NameValuePair("open_id", info.openId));
        params.add(new NameValuePair("token", info.token));
        // Only ACCOUNT sends account; DEVICE and a null source both send device.
        params.add(new NameValuePair("type", info.infoSource == AntiAddictionInfo.InfoSource.ACCOUNT ? "account" : "device"));
        post(LoginConstants.ANTI_ADDICTION_URL, params, handler, info, new ResponseReader() {
            @Override
            public void read(JSONObject data) {
                info.antiEnable = data.optBoolean("anti_addiction_enable");
                // Missing fields keep the documented meanings: -1 for no remaining-time record and
                // 0 for unknown server time.
                info.remainingTime = data.optInt("remaining_time", -1);
                info.limited = data.optBoolean("limited");
                info.forceRealName = data.optBoolean("force_real_name");
                info.serverTime = data.optLong("server_time");
            }

            // On failure this request leaves info unchanged, so only message 11 signals the error.
            @Override
            public void readError(int code, String msg) {
            }
        });
    }

    /**
     * 查询设备实名状态
     */
    public void sendRequest(final Handler handler, final RealNameCheckMessage message) {
        // Sends only the common parameters; the message's fromType is not part of the request.
        post(LoginConstants.DEVICE_REAL_NAME_URL, commonParams(), handler, message, new ResponseReader() {
            @Override
            public void read(JSONObject data) {
                message.realNameValid = data.optBoolean("identify_validated");
                message.isAdult = data.optBoolean("is_adult");
            }

            @Override
            public void readError(int code, String msg) {
                message.errorCode = code;
                message.errorMsg = msg;
            }
        });
    }

    /**
     * 提交实名认证（账号或设备）
     */
    public void submitRealNameAuth(final Handler handler, final RealNameAuthData authData) {
        List<NameValuePair> params = commonParams();
        params.add(new NameValuePair("id_number", authData.idNumber));
        params.add(new NameValuePair("real_name", authData.realName));
        // Only the account subtype adds open_id and token; a device submission sends the name and
        // ID number alone.
        if (authData instanceof AccountRealNameAuthData) {
            params.add(new NameValuePair("open_id", ((AccountRealNameAuthData) authData).openId));
            params.add(new NameValuePair("token", ((AccountRealNameAuthData) authData).token));
        }
        post(LoginConstants.REAL_NAME_AUTH_URL, params, handler, authData, new ResponseReader() {
            @Override
            public void read(JSONObject data) {
                authData.isIdentifyValidated = data.optBoolean("identify_validated");
                authData.isAdult = data.optBoolean("is_adult");
            }

            @Override
            public void readError(int code, String msg) {
                authData.errorCode = code;
                authData.errorMsg = msg;
            }
        });
    }

    private List<NameValuePair> commonParams() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("app_id", GameSdkManager.getInstance().getAppId()));
        params.add(new NameValuePair("package", context.getPackageName()));
        // bd_did is AppLog's device id at the time of the call.
        params.add(new NameValuePair("bd_did", AppLog.getDid()));
        return params;
    }

    private void post(final String url, final List<NameValuePair> params, final Handler handler, final Object target, final ResponseReader reader) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as failure and becomes 10 only after read returns, so an exception inside
                // read still sends 11, after readError records the generic message.
                int what = 11;
                try {
                    String response = NetworkClient.getInstance().syncPost2(url, params);
                    JSONObject respObj = new JSONObject(response);
                    JSONObject dataObj = respObj.optJSONObject("data");
                    // Success needs both the top-level message "success" and a data object.
                    // Otherwise the error code and text come from data when it is present; without
                    // data the code is -1 and the text is the top-level message.
                    if ("success".equals(respObj.optString("message")) && dataObj != null) {
                        reader.read(dataObj);
                        what = 10;
                    } else if (dataObj != null) {
                        reader.readError(dataObj.optInt("error_code"), dataObj.optString("error_msg"));
                    } else {
                        reader.readError(-1, respObj.optString("message"));
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "request " + url + " Exception:" + e.getMessage());
                    reader.readError(-1, "服务器出错,请稍后重试");
                }
                // Reached after the success path and after every caught failure, with the reader's
                // writes to target already made.
                handler.obtainMessage(what, target).sendToTarget();
            }
        }).start();
    }

    /**
     * Separates copying a success payload from recording an error code and message, so post is
     * shared by all three requests.
     */
    private interface ResponseReader {
        void read(JSONObject data);

        void readError(int code, String msg);
    }
}
