/*
 * Sends real-name and anti-addiction events through AppLog's onEventV3, each with a JSON object of
 * parameters. Booleans are sent as 1 or 0. A JSONException only loses the parameters not yet put;
 * the event is still sent.
 */
package com.ss.union.sdk.realname.report;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.SdkConfigStore;
import com.ss.union.sdk.realname.AntiAddictionController;
import com.ss.union.sdk.realname.model.AntiAddictionInfo;
import com.ss.union.sdk.realname.model.AntiAddictionResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名、防沉迷事件上报
 */
public class AntiAddictionReporter {

    /**
     * 实名、防沉迷服务启动时上报开关配置
     */
    public static void init() {
        JSONObject params = new JSONObject();
        try {
            // Each switch is read from SdkConfigStore at call time and reported as 1 when on, else
            // 0.
            params.put("real_name_required", SdkConfigStore.getInstance().isRealNameRequired() ? 1 : 0);
            params.put("device_anti_addiction", SdkConfigStore.getInstance().isDeviceAntiAddictionEnabled() ? 1 : 0);
            params.put("account_anti_addiction", SdkConfigStore.getInstance().isAccountAntiAddictionEnabled() ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3("lg_anti_addiction_init", params);
    }

    /**
     * 上报当前的实名结果与剩余时长
     */
    public static void report() {
        // Reads the controller's current real-name result and stored record; remaining_time goes
        // out as stored, so -1 means there is no record.
        AntiAddictionResult result = AntiAddictionController.getInstance().getAppLogRealNameInfo();
        AntiAddictionInfo record = AntiAddictionController.getInstance().getAntiAddictionRecord();
        JSONObject params = new JSONObject();
        try {
            params.put("real_name_valid", result.realNameValid ? 1 : 0);
            params.put("is_adult", result.isAdult ? 1 : 0);
            params.put("remaining_time", record.remainingTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3("lg_anti_addiction_status", params);
    }

    /**
     * The show, close and submit events share onEvent and carry only real_name_type.
     */
    public static void reportShow(int realNameType) {
        onEvent("lg_real_name_show", realNameType);
    }

    public static void reportClose(int realNameType) {
        onEvent("lg_real_name_close", realNameType);
    }

    public static void reportSubmit(int realNameType) {
        onEvent("lg_real_name_submit", realNameType);
    }

    public static void reportSubmitResult(boolean success, int realNameType, int errorCode) {
        JSONObject params = new JSONObject();
        try {
            params.put("real_name_type", realNameType);
            // result is the text success or fail, and error_code is sent as given in both cases.
            params.put("result", success ? "success" : "fail");
            params.put("error_code", errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3("lg_real_name_submit_result", params);
    }

    /**
     * Builds the single-field parameter object for the three dialog events.
     */
    private static void onEvent(String event, int realNameType) {
        JSONObject params = new JSONObject();
        try {
            params.put("real_name_type", realNameType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3(event, params);
    }
}
