package com.ss.union.login.sdk.event;

import android.util.SparseArray;

import com.bytedance.applog.AppLog;
import com.ss.union.gamecommon.log.GameLogManager;
import com.ss.union.gamecommon.util.LogUtils;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Event facade of the SDK: every page reports (category, tag, label, extra values...) here, and it
 * is sent to the analytics SDK as event "tag" with the category, label and the extras as
 * parameters "value", "ext_value", "ext_value2"... (a Map extra adds its entries).
 */
public class AdEventLogger {
    private static final String TAG = "AdEventLogger";

    /** Download event labels that the download manager reports to the server as well. */
    public static final Set<String> downloadLable = new HashSet<>(Arrays.asList(
            "click_button", "click_start", "click_pause", "click_continue", "click_install", "click_open",
            "download_failed"));

    /** Labels reported for the short-video app's share error codes. */
    public static class ErrorMessages {
        public static final SparseArray<String> messages = new SparseArray<>();

        static {
            messages.put(-1, "douyin_error_common");
            messages.put(-2, "douyin_error_cancel");
            messages.put(-3, "douyin_error_send_fail");
            messages.put(-4, "douyin_error_auth_denied");
            messages.put(-5, "douyin_error_unsupport");
        }
    }

    public static void onEvent(String category, String tag, String label, Object... extras) {
        JSONObject params = new JSONObject();
        try {
            params.put("category", category);
            if (label != null) {
                params.put("label", label);
            }
            if (extras != null) {
                for (int i = 0; i < extras.length; i++) {
                    if (extras[i] instanceof Map) {
                        putAll(params, (Map) extras[i]);
                    } else if (extras[i] != null) {
                        params.put(i == 0 ? "value" : i == 1 ? "ext_value" : "ext_value" + i, extras[i]);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "onEvent: " + e);
        }
        send(tag, params);
    }

    public static void onEventWithParams(String category, String tag, Map params) {
        JSONObject json = new JSONObject();
        try {
            json.put("category", category);
            putAll(json, params);
        } catch (Exception e) {
            LogUtils.error(TAG, "onEventWithParams: " + e);
        }
        send(tag, json);
    }

    private static void putAll(JSONObject json, Map params) throws Exception {
        if (params != null) {
            for (Object key : params.keySet()) {
                json.put(String.valueOf(key), params.get(key));
            }
        }
    }

    private static void send(String tag, JSONObject params) {
        LogUtils.debug(TAG, tag + " " + params);
        AppLog.onEventV3(tag, params);
        GameLogManager.onEvent(tag, params);
    }
}
