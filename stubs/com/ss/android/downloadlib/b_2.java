// Stand-in for the ad SDK's download library: the facade. A click on a bound download fetches the
// file over plain HTTP (through the host's network executor) into the app's files folder, reports
// click, finish, install and failure events to the registered event logger, and asks through the
// host's dialog factory whether to install the finished package.
package com.ss.android.downloadlib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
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
    private final Map<String, Context> bound = new HashMap<>();
    private final Map<String, com.ss.android.socialbase.downloader.k.b_2> pendingInstall = new HashMap<>();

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
        bound.put(model.i(), context);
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

    private void download(final d.c.a.b.a.c.c_2 model, final d.c.a.b.a.c.e config) {
        File dir = new File(context.getFilesDir(), "downloads");
        dir.mkdirs();
        String name = model.packageName != null ? model.packageName : String.valueOf(model.id);
        final File file = new File(dir, name + ".apk");
        final com.ss.android.socialbase.downloader.k.b_2 task = new com.ss.android.socialbase.downloader.k.b_2(model.id, model.url, file);
        d.c.a.b.a.b.f executor = com.ss.android.downloadlib.a.a_2.networkExecutor();
        if (executor == null) {
            finish(model, config, task, -1);
            return;
        }
        // The file comes through the host's network executor, which hands back the body as text.
        executor.execute("GET", model.url, null, new d.c.a.b.a.b.k() {
            @Override
            public void a(String response) {
                if (response == null || isCancelled(model.url)) {
                    finish(model, config, task, response == null ? -1 : -4);
                    return;
                }
                try {
                    OutputStream out = new FileOutputStream(file);
                    out.write(response.getBytes("UTF-8"));
                    out.close();
                    finish(model, config, task, 0);
                } catch (Exception e) {
                    finish(model, config, task, -1);
                }
            }

            @Override
            public void a(Throwable error) {
                finish(model, config, task, -1);
            }
        });
        synchronized (this) {
            if (running.contains(model.url)) {
                // The executor gave no answer (e.g. it threw).
                finish(model, config, task, -1);
            }
        }
    }

    private void finish(final d.c.a.b.a.c.c_2 model, final d.c.a.b.a.c.e config, final com.ss.android.socialbase.downloader.k.b_2 task, int failStatus) {
        synchronized (this) {
            if (!running.remove(model.url)) {
                return;
            }
            cancelled.remove(model.url);
        }
        if (failStatus == 0) {
            Log.i(TAG, "download finish: " + task.file);
            send("download_finish", model, null);
            pendingInstall.put(model.url, task);
            askInstall(model, config, task);
            return;
        }
        Log.w(TAG, "download failed: " + model.url + " status " + failStatus);
        task.file.delete();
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

    /** Asks through the host's dialog factory whether to install; installing opens the system installer. */
    private void askInstall(final d.c.a.b.a.c.c_2 model, final d.c.a.b.a.c.e config, final com.ss.android.socialbase.downloader.k.b_2 task) {
        final d.c.a.b.a.b.i ui = com.ss.android.downloadlib.a.a_2.uiFactory();
        final Context host = bound.get(model.url);
        if (ui == null || host == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                d.c.a.b.a.d.a_2 dialog = new d.c.a.b.a.d.a_2();
                dialog.a = host;
                dialog.b = "下载完成";
                dialog.c = (model.name == null ? "" : model.name) + " 已下载完成，是否立即安装？";
                dialog.d_4 = "立即安装";
                dialog.e = "暂不安装";
                dialog.h = new d.c.a.b.a.d.a_2.DialogCallback() {
                    @Override
                    public void a(DialogInterface d) {
                        send(config.clickInstallLabel, model, null);
                        install(host, task);
                    }

                    @Override
                    public void b(DialogInterface d) {
                    }

                    @Override
                    public void onCancel(DialogInterface d) {
                    }
                };
                ui.showAlertDialog(dialog);
            }
        });
    }

    /** Opens the system installer for a downloaded package; it counts as installed from then on. */
    public void install(Context host, com.ss.android.socialbase.downloader.k.b_2 task) {
        pendingInstall.remove(task.url);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(task.file), "application/vnd.android.package-archive");
        host.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** A downloaded package not installed yet, or null. */
    public synchronized com.ss.android.socialbase.downloader.k.b_2 pendingInstall() {
        return pendingInstall.isEmpty() ? null : pendingInstall.values().iterator().next();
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
