/*
 * Sends one "video_complete" analytics event through AppLog, with a JSON payload that maps that
 * key to "1"; the reward video provider calls it when playback completes.
 */
package com.mellenor.snakemerge.ad;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AdEventReporter {
    public static void adEventReport() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("video_complete", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3("video_complete", jsonObject);
    }
}
