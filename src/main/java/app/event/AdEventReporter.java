/*
 * Writes the event to the debug log and then passes it to GameLogManager with no label and a zero
 * extra value; when no application context is available, the event is only logged.
 */
package app.event;

import android.content.Context;

import com.ss.union.gamecommon.log.GameLogManager;
import com.ss.union.gamecommon.util.AppUtils;
import com.ss.union.gamecommon.util.LogUtils;

import org.json.JSONObject;

/**
 * 上报下载相关事件：存入SDK的事件库，由上传线程发往服务端。
 */
public class AdEventReporter {

    public static void report(String category, String event, long gameId, JSONObject params) {
        LogUtils.d("AdEventReporter", category + " " + event + " game_id:" + gameId + " " + params);
        Context context = AppUtils.getAppContext();
        if (context != null) {
            GameLogManager.getInstance(context).onEvent(category, event, null, gameId, 0L, params);
        }
    }
}
