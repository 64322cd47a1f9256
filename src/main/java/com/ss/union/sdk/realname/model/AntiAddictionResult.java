/*
 * Device real-name result keyed by did, saved as JSON under the keys did, real_name_valid and
 * is_adult.
 */
package com.ss.union.sdk.realname.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备的实名结果，按 did 保存
 */
public class AntiAddictionResult {
    public String did;
    public boolean realNameValid;
    public boolean isAdult;

    /**
     * Any JSONException is only printed, and the object built so far is returned.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("did", did);
            object.put("real_name_valid", realNameValid);
            object.put("is_adult", isAdult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * null 时返回未实名的默认结果
     */
    public static AntiAddictionResult fromJson(JSONObject object) {
        AntiAddictionResult result = new AntiAddictionResult();
        if (object != null) {
            // A missing did reads back as null, and missing flags read as false.
            result.did = object.optString("did", null);
            result.realNameValid = object.optBoolean("real_name_valid");
            result.isAdult = object.optBoolean("is_adult");
        }
        return result;
    }
}
