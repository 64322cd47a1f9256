/*
 * Stored anti-addiction record, converted to and from JSON with snake_case keys for local saving.
 */
package com.ss.union.sdk.realname.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地保存的防沉迷记录（账号按 openId，设备按 did）
 */
public class AntiAddictionInfo {
    /**
     * 剩余可玩时间（分钟），-1 表示没有记录
     */
    public int remainingTime = -1;
    public boolean limited;
    public boolean forceRealName;
    public String id;
    public boolean antiEnable = true;

    public boolean isAntiEnable() {
        return antiEnable;
    }

    /**
     * A JSONException is only printed, so a partly filled object can still be returned; a null id
     * is left out of the JSON.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("remaining_time", remainingTime);
            object.put("limited", limited);
            object.put("force_real_name", forceRealName);
            object.put("id", id);
            object.put("anti_enable", antiEnable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Missing keys, or a null object, give the defaults: remainingTime -1, antiEnable true, the
     * other flags false and id null. A saved record therefore reads back unchanged.
     */
    public static AntiAddictionInfo fromJson(JSONObject object) {
        AntiAddictionInfo info = new AntiAddictionInfo();
        if (object != null) {
            info.remainingTime = object.optInt("remaining_time", -1);
            info.limited = object.optBoolean("limited");
            info.forceRealName = object.optBoolean("force_real_name");
            info.id = object.optString("id", null);
            info.antiEnable = object.optBoolean("anti_enable", true);
        }
        return info;
    }
}
