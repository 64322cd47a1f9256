// Stand-in for the ad SDK's download library: the facade. A click on a bound download fetches the
// file over plain HTTP into the app's files folder and reports click, finish and failure events
// to the registered event logger.
package com.ss.android.downloadlib;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class b_2 {
    private static final String TAG = "DownloadLib";
    private static b_2 instance;
    private final Context context;
    private final Map<String, d.c.a.b.a.c.c_2> models = new HashMap<>();
    private final Set<String> running = new HashSet<>();
    private final Set<String> cancelled = new HashSet<>();

    private b_2(Context context) {
        this.context = context;
    }

    public static synchronized b_2 a(Context context) {
        if (instance == null) {
            instance = new b_2(context.getApplicationContext());
        }
        return instance;
    }

    public com.ss.android.downloadlib.a.a_2 d() {
        return new com.ss.android.downloadlib.a.a_2();
    }

    /** Binds a model so a later click on its URL can start it. */
    public synchronized void a(Context context, int id, d.c.a.b.a.c.d_2 listener, d.c.a.b.a.c.c_2 model) {
        models.put(model.i(), model);
    }

    /** Cancels the download of this URL; the partial file is deleted. */
    public synchronized void a(String url, int flag) {
        if (running.contains(url)) {
            cancelled.add(url);
        }
    }

    /** A click on the download button: starts the download unless it is already running. */
    public void a(String url, long id, int action, final d.c.a.b.a.c.e config, Object extra) {
        final d.c.a.b.a.c.c_2 model;
        synchronized (this) {
            model = models.get(url);
            if (model == null || !running.add(url)) {
                return;
            }
        }
        send(config.clickButtonLabel, model, null);
        send(config.clickStartLabel, model, null);
        d.c.a.b.a.b.i ui = com.ss.android.downloadlib.a.a_2.uiFactory();
        if (ui != null) {
            ui.showToastWithDuration(0, context, model, "开始下载" + (model.name == null ? "" : model.name), null, 0);
        }
        new Thread("DownloadLib-" + id) {
            @Override
            public void run() {
                download(model, config);
            }
        }.start();
    }

    private void download(d.c.a.b.a.c.c_2 model, d.c.a.b.a.c.e config) {
        File dir = new File(context.getFilesDir(), "downloads");
        dir.mkdirs();
        String name = model.packageName != null ? model.packageName : String.valueOf(model.id);
        File file = new File(dir, name + ".apk");
        com.ss.android.socialbase.downloader.k.b_2 task = new com.ss.android.socialbase.downloader.k.b_2(model.id, model.url, file);
        int failStatus = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(model.url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    if (isCancelled(model.url)) {
                        failStatus = -4;
                        break;
                    }
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
                connection.disconnect();
            }
            if (failStatus == 0) {
                Log.i(TAG, "download finish: " + file);
                send("download_finish", model, null);
            }
        } catch (Exception e) {
            Log.w(TAG, "download error: " + model.url + " " + e);
            failStatus = -1;
        }
        if (failStatus != 0) {
            file.delete();
            JSONObject values = new JSONObject();
            try {
                values.put("extra", new JSONObject().put("fail_status", failStatus));
            } catch (Exception ignored) {
            }
            send(config.downloadFailedLabel, model, values);
            com.ss.android.downloadlib.a_2 monitor = com.ss.android.downloadlib.a.a_2.monitor();
            if (monitor != null) {
                monitor.a(task, new com.ss.android.socialbase.downloader.g.b_2(failStatus, "download failed"), failStatus);
            }
        }
        synchronized (this) {
            running.remove(model.url);
            cancelled.remove(model.url);
        }
    }

    private synchronized boolean isCancelled(String url) {
        return cancelled.contains(url);
    }

    private void send(String label, d.c.a.b.a.c.c_2 model, JSONObject values) {
        d.c.a.b.a.b.e logger = com.ss.android.downloadlib.a.a_2.eventLogger();
        if (label != null && logger != null) {
            d.c.a.b.a.d.b_2 event = new d.c.a.b.a.d.b_2(label, model.extValue, model.id, "download_lib", values);
            logger.onV3Event(event);
            logger.onEvent(event);
        }
    }
}
