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

import com.ss.android.downloadlib.config.DownloadEventLogger;
import com.ss.android.downloadlib.config.DownloadUiFactory;
import com.ss.android.downloadlib.config.GlobalConfig;
import com.ss.android.downloadlib.config.NetworkCallback;
import com.ss.android.downloadlib.config.NetworkExecutor;
import com.ss.android.downloadlib.model.DialogModel;
import com.ss.android.downloadlib.model.DownloadEvent;
import com.ss.android.downloadlib.model.DownloadEventConfig;
import com.ss.android.downloadlib.model.DownloadModel;
import com.ss.android.downloadlib.model.DownloadStatusListener;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadTask;

public class DownloadLib {
    private static final String TAG = "DownloadLib";
    private static DownloadLib instance;
    private final Context context;
    private final Map<String, DownloadModel> models = new HashMap<>();
    private final Set<String> running = new HashSet<>();
    private final Set<String> cancelled = new HashSet<>();
    private final Map<String, Context> bound = new HashMap<>();
    private final Map<String, DownloadTask> pendingInstall = new HashMap<>();

    private DownloadLib(Context context) {
        this.context = context;
    }

    public static synchronized DownloadLib getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadLib(context.getApplicationContext());
        }
        return instance;
    }

    public GlobalConfig getConfig() {
        return new GlobalConfig();
    }

    /** Binds a model so a later click on its URL can start it. */
    public synchronized void bind(Context context, int id, DownloadStatusListener listener, DownloadModel model) {
        // The id and status listener arguments are ignored here, so no download progress ever
        // reaches the listener, unlike the real download library, which reports each status change
        // of a bound download to it.
        models.put(model.getDownloadUrl(), model);
        bound.put(model.getDownloadUrl(), context);
    }

    /** Cancels the download of this URL; the partial file is deleted. */
    public synchronized void cancel(String url, int flag) {
        if (running.contains(url)) {
            cancelled.add(url);
        }
    }

    /** A click on the download button: starts the download unless it is already running. */
    public void click(String url, long id, int action, final DownloadEventConfig config, Object extra) {
        final DownloadModel model;
        synchronized (this) {
            model = models.get(url);
            if (model == null || !running.add(url)) {
                return;
            }
        }
        send(config.clickButtonLabel, model, null);
        send(config.clickStartLabel, model, null);
        DownloadUiFactory ui = GlobalConfig.uiFactory();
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

    private void download(final DownloadModel model, final DownloadEventConfig config) {
        File dir = new File(context.getFilesDir(), "downloads");
        dir.mkdirs();
        String name = model.packageName != null ? model.packageName : String.valueOf(model.id);
        final File file = new File(dir, name + ".apk");
        final DownloadTask task = new DownloadTask(model.id, model.url, file);
        NetworkExecutor executor = GlobalConfig.networkExecutor();
        if (executor == null) {
            finish(model, config, task, -1);
            return;
        }
        // The file comes through the host's network executor, which hands back the body as text.
        executor.execute("GET", model.url, null, new NetworkCallback() {
            @Override
            public void onResponse(String response) {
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
            public void onError(Throwable error) {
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

    private void finish(final DownloadModel model, final DownloadEventConfig config, final DownloadTask task, int failStatus) {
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
        DownloadMonitor monitor = GlobalConfig.monitor();
        if (monitor != null) {
            monitor.onDownloadFailed(task, new DownloadException(failStatus, "download failed"), failStatus);
        }
    }

    /** Asks through the host's dialog factory whether to install; installing opens the system installer. */
    private void askInstall(final DownloadModel model, final DownloadEventConfig config, final DownloadTask task) {
        final DownloadUiFactory ui = GlobalConfig.uiFactory();
        final Context host = bound.get(model.url);
        if (ui == null || host == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DialogModel dialog = new DialogModel();
                dialog.context = host;
                dialog.title = "下载完成";
                dialog.message = (model.name == null ? "" : model.name) + " 已下载完成，是否立即安装？";
                dialog.positiveButtonText = "立即安装";
                dialog.negativeButtonText = "暂不安装";
                dialog.callback = new DialogModel.DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface d) {
                        send(config.clickInstallLabel, model, null);
                        install(host, task);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface d) {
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
    public void install(Context host, DownloadTask task) {
        pendingInstall.remove(task.url);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(task.file), "application/vnd.android.package-archive");
        host.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** A downloaded package not installed yet, or null. */
    public synchronized DownloadTask pendingInstall() {
        return pendingInstall.isEmpty() ? null : pendingInstall.values().iterator().next();
    }

    private synchronized boolean isCancelled(String url) {
        return cancelled.contains(url);
    }

    private void send(String label, DownloadModel model, JSONObject values) {
        DownloadEventLogger logger = GlobalConfig.eventLogger();
        if (label != null && logger != null) {
            DownloadEvent event = new DownloadEvent(label, model.extValue, model.id, "download_lib", values);
            logger.onV3Event(event);
            logger.onEvent(event);
        }
    }
}
