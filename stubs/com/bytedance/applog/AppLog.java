// Stand-in for the analytics SDK: device and install ids generated once and kept in
// SharedPreferences, events and header fields logged and recorded in memory. Sends nothing.
package com.bytedance.applog;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AppLog {
    private static final String TAG = "AppLog";
    private static final List<IDataObserver> observers = new ArrayList<>();
    /** Every event given to onEventV3, in order, as {"event": name, "params": params}. */
    public static final List<JSONObject> recordedEvents = new ArrayList<>();
    public static final Map<String, Object> headerInfo = new HashMap<>();
    private static String did;
    private static String iid;

    private static SharedPreferences prefs() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app == null ? null : app.getSharedPreferences("applog_stand_in", Context.MODE_PRIVATE);
        } catch (Exception e) {
            return null;
        }
    }

    /** Numeric id made once from a random UUID and kept for later runs. */
    private static String loadId(String key) {
        SharedPreferences prefs = prefs();
        String id = prefs == null ? null : prefs.getString(key, null);
        if (id == null) {
            id = String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
            if (prefs != null) {
                prefs.edit().putString(key, id).apply();
            }
        }
        return id;
    }

    public static synchronized String getDid() {
        if (did == null) {
            did = loadId("device_id");
        }
        return did;
    }

    public static synchronized String getIid() {
        if (iid == null) {
            iid = loadId("install_id");
        }
        return iid;
    }

    /** The app id the SDK was set up with: the game SDK's configured app id. */
    public static String getAid() {
        try {
            return com.ss.union.game.sdk.GameSdkManager.getInstance().getAppId();
        } catch (Exception e) {
            return "";
        }
    }

    public static void onEventV3(String event, JSONObject params) {
        Log.i(TAG, "onEventV3: " + event + " " + params);
        JSONObject record = new JSONObject();
        try {
            record.put("event", event);
            record.put("params", params);
        } catch (Exception ignored) {
        }
        synchronized (recordedEvents) {
            recordedEvents.add(record);
        }
    }

    public static void setHeaderInfo(HashMap<String, Object> info) {
        Log.i(TAG, "setHeaderInfo: " + info);
        synchronized (headerInfo) {
            if (info != null) {
                headerInfo.putAll(info);
            }
        }
    }

    /** The observer gets onIdLoaded with the ids on the main thread, right after being added. */
    public static void addDataObserver(final IDataObserver observer) {
        synchronized (observers) {
            observers.add(observer);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean registered;
                synchronized (observers) {
                    registered = observers.contains(observer);
                }
                if (registered) {
                    observer.onIdLoaded(getDid(), getIid(), "");
                }
            }
        });
    }

    public static void removeDataObserver(IDataObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }
}
