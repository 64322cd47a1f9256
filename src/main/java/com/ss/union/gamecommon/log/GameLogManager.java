/*
 * Records SDK analytics events. Each event is written to GameLogDatabase, and when the insert
 * succeeds a FlushEvent is put on a queue shared with LogUploadThread, which the constructor
 * starts. The constructor also builds a header JSON from the package, app version, OS, device
 * model and AppLog's device and install ids. It then registers an AppLog observer that passes
 * later id updates to the upload thread. getInstance creates the single instance lazily. quit
 * stops the thread and clears the instance, so the static onEvent drops events until getInstance
 * runs again.
 */
package com.ss.union.gamecommon.log;

import android.content.Context;
import android.os.Build;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.ss.union.gamecommon.util.LogUtils;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * SDK打点管理：事件先存入GameLogDatabase，再由LogUploadThread批量上传。
 */
public class GameLogManager {
    /**
     * volatile so that the static onEvent, which reads this field without a lock, sees it once it
     * has been set or cleared.
     */
    private static volatile GameLogManager instance;
    private final GameLogDatabase database;
    /**
     * Unbounded, so offer never fails for lack of capacity; the upload thread is given the same
     * queue.
     */
    private final BlockingQueue<LogEvent> queue = new LinkedBlockingQueue<>();
    private final LogUploadThread uploadThread;

    private GameLogManager(Context context) {
        database = GameLogDatabase.getInstance(context);
        JSONObject header = new JSONObject();
        // An exception from any step, such as a package lookup failure, is only logged, and keys
        // added before it stay in the header.
        try {
            header.put("package", context.getPackageName());
            header.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            header.put("os", "Android");
            header.put("os_version", Build.VERSION.RELEASE);
            header.put("device_model", Build.MODEL);
            // The header holds whatever AppLog returns at construction; the observer below
            // forwards later id values.
            header.put("bd_did", AppLog.getDid());
            header.put("install_id", AppLog.getIid());
        } catch (Exception e) {
            LogUtils.e("LGAppLog", "build header exception: " + e);
        }
        uploadThread = new LogUploadThread(context.getApplicationContext(), header, queue);
        uploadThread.start();
        AppLog.addDataObserver(new IDataObserver() {
            @Override
            public void onIdLoaded(String did, String iid, String ssid) {
                uploadThread.updateDeviceIds(did, iid);
            }

            @Override
            public void onRemoteIdGet(boolean changed, String oldDid, String newDid, String oldIid, String newIid, String oldSsid, String newSsid) {
                // Only the new did and iid are forwarded; the old values and both ssids are
                // ignored.
                uploadThread.updateDeviceIds(newDid, newIid);
            }

            @Override
            public void onRemoteConfigGet(boolean changed, JSONObject config) {
            }

            @Override
            public void onAbVidsChange(String vids, String extVids) {
            }

            @Override
            public void onRemoteAbConfigGet(boolean changed, JSONObject abConfig) {
            }
        });
    }

    /**
     * Synchronized so that two first callers cannot build two instances, each with its own upload
     * thread and observer.
     */
    public static synchronized GameLogManager getInstance(Context context) {
        if (instance == null) {
            instance = new GameLogManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Stores the event and asks the upload thread to send what is pending.
     */
    public void onEvent(String category, String tag, String label, long value, long extValue, JSONObject extJson) {
        DataEvent event = new DataEvent();
        event.category = category;
        event.tag = tag;
        event.label = label;
        event.value = value;
        event.extValue = extValue;
        // extJson is stored as its text, or null when no object was given.
        event.extJson = extJson == null ? null : extJson.toString();
        event.timestamp = System.currentTimeMillis();
        // A result of -1 requests no flush.
        if (database.insertEvent(event) != -1L) {
            queue.offer(new FlushEvent());
        }
    }

    /**
     * Stores an event of the SDK's event facade once the SDK is set up (before that only the analytics SDK gets it).
     */
    public static void onEvent(String tag, JSONObject params) {
        // Read once into a local, so a concurrent quit cannot clear it between the null check and
        // the call.
        GameLogManager manager = instance;
        if (manager != null) {
            // The whole params object also becomes extJson, so category, label and the values
            // appear both as columns and inside the stored JSON; missing keys give an empty
            // category, a null label and zeros.
            manager.onEvent(params.optString("category"), tag, params.optString("label", null),
                    params.optLong("value"), params.optLong("ext_value"), params);
        }
    }

    public void updateOaid(String oaid) {
        uploadThread.updateOaid(oaid);
    }

    public void addHeaderInfo(Map<String, Object> headers) {
        uploadThread.addHeaderInfo(headers);
    }

    /**
     * Clears the instance after stopping the thread, so the static onEvent then drops events and
     * the next getInstance builds a new manager and thread.
     */
    public synchronized void quit() {
        uploadThread.quit();
        instance = null;
    }
}
