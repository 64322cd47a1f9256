/*
 * Connects the app's download requests to the DownloadLib downloader and turns the library's
 * download events into analytics reports. A single instance is created by getInstance(Context) and
 * configured once by getInitializedInstance, which registers permission, UI, network, logging and
 * policy hooks with the library. bindDownload builds a model and keeps it in downloadMap under its
 * id. reportDownload saves the caller's tracking params to GameLogDatabase and then issues a click
 * for the model stored under the same id. Events from the library, or from the ad SDK logger set
 * in setupAdConfig, pass through handleEvent, which filters them, joins them with the saved params
 * and sends them to AdEventReporter.
 */
package app.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTDownloadEventLogger;
import com.ss.android.downloadlib.DownloadLib;
import com.ss.android.downloadlib.DownloadMonitor;
import com.ss.android.downloadlib.config.AdSdkSwitch;
import com.ss.android.downloadlib.config.AppStatusChecker;
import com.ss.android.downloadlib.config.BackgroundPolicy;
import com.ss.android.downloadlib.config.DownloadActionListener;
import com.ss.android.downloadlib.config.DownloadEventLogger;
import com.ss.android.downloadlib.config.DownloadSettingsProvider;
import com.ss.android.downloadlib.config.DownloadUiFactory;
import com.ss.android.downloadlib.config.GlobalConfig;
import com.ss.android.downloadlib.config.NetworkCallback;
import com.ss.android.downloadlib.config.NetworkExecutor;
import com.ss.android.downloadlib.config.PermissionHandler;
import com.ss.android.downloadlib.config.PermissionListener;
import com.ss.android.downloadlib.config.StorageCleaner;
import com.ss.android.downloadlib.model.AdDownloadModel;
import com.ss.android.downloadlib.model.AdInfo;
import com.ss.android.downloadlib.model.DialogModel;
import com.ss.android.downloadlib.model.DownloadEvent;
import com.ss.android.downloadlib.model.DownloadEventConfig;
import com.ss.android.downloadlib.model.DownloadModel;
import com.ss.android.downloadlib.model.DownloadStatusListener;
import com.ss.android.downloadlib.model.ItemInfo;
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.util.ForegroundChecker;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.event.AdEventLogger;

import app.event.AdEventReporter;
import com.ss.union.gamecommon.log.GameLogDatabase;
import app.log.GameLog;
import app.permission.PermissionRequester;
import app.permission.PermissionFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDownloadManager {

    /**
     * Set once by getInstance and read without a lock by getInitializedInstance.
     */
    private static AdDownloadManager INSTANCE;
    /**
     * Always the application context, so the static singleton never holds on to an activity.
     */
    private Context context;
    /**
     * Models from bindDownload, keyed by download id. cancelDownload and reportDownload act only
     * on ids present here, and no code in this class removes entries.
     */
    private Map<Long, DownloadModel> downloadMap = new HashMap<>();

    private AdDownloadManager(Context context) {
        this.context = context;
    }

    /**
     * getInstance(Context) must have run first. This method reads INSTANCE without creating it.
     * The full downloader setup runs whenever GlobalConfig.getPermissionHandler() returns null,
     * so later calls skip it.
     */
    public static AdDownloadManager getInitializedInstance() {
        if (GlobalConfig.getPermissionHandler() == null) {
            INSTANCE.initDownloader();
        }
        return INSTANCE;
    }

    /**
     * Synchronized so that concurrent first calls create one instance. The context passed on later
     * calls is ignored.
     */
    public static synchronized AdDownloadManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new AdDownloadManager(context.getApplicationContext());
        }
        return INSTANCE;
    }

    private DownloadLib getDownloadLib() {
        return DownloadLib.getInstance(context.getApplicationContext());
    }

    /**
     * The policy ignores isDownloadTask and returns the captured flag inverted. Passing true makes
     * keepsRunningInBackground return false, the same answer as the policy installed in
     * initDownloader; passing false makes it return true.
     */
    public void setPauseOnBackground(Context context, final boolean needOnBackground) {
        DownloadLib.getInstance(context.getApplicationContext()).getConfig().setBackgroundPolicy(new BackgroundPolicy() {
            @Override
            public boolean keepsRunningInBackground(boolean isDownloadTask) {
                return !needOnBackground;
            }
        });
    }

    /**
     * Replaces any model stored earlier under downloadId, then binds the status listener to the
     * new one. The id given here is the key that reportDownload and cancelDownload use later.
     */
    public void bindDownload(Context context, long downloadId, String downloadUrl, String packageName, String name, String extra,
                             DownloadStatusListener adDownloadStatusChangeListener) {
        GameLog.info("LightGameLog", "bind downloadID:" + downloadId + "，downloadUrl：" + downloadUrl + ",packageName :" + packageName + ",appnamne:" + name);
        DownloadModel task = buildDownloadTask(downloadId, downloadUrl, packageName, name, extra);
        downloadMap.put(downloadId, task);
        getDownloadLib().bind(context, (int) downloadId, adDownloadStatusChangeListener, task);
    }

    private DownloadModel buildDownloadTask(long downloadId, String downloadUrl, String packageName, String name, String extra) {
        // The 100001 value set here is the one handleEvent requires of event.getExtValue(). Change both
        // together or events stop being reported.
        return new AdDownloadModel.Builder().setId(downloadId).setExtra(extra)
                .setDownloadUrl(downloadUrl).setPackageName(packageName).setAppName(name).setExtValue(100001L).build();
    }

    /**
     * Unknown ids are ignored. Cancellation goes by the model's URL, and the map entry stays, so
     * the same id can still be reported or cancelled again.
     */
    public void cancelDownload(long downloadId) {
        DownloadModel model = downloadMap.get(downloadId);
        if (model != null) {
            getDownloadLib().cancel(model.getDownloadUrl(), 0);
        }
    }

    /**
     * Tracking values saved per download and read back when events are reported. handleEvent
     * treats -1 in recId or noticeId as absent; the public no-arg constructor leaves both at 0,
     * which is reported as a real value.
     */
    public static class DownloadParams {

        public DownloadParams() {
        }

        DownloadParams(long viewToken, long recId, long gameId, long noticeId, String position,
                       String packageName) {
            this.viewToken = viewToken;
            this.recId = recId;
            this.gameId = gameId;
            this.noticeId = noticeId;
            this.position = position;
            this.packageName = packageName;
        }

        public long viewToken;
        public long recId;
        public long gameId;
        public long noticeId;
        public String position;
        public String packageName;
    }


    /**
     * The params are written to GameLogDatabase before the click is issued, so events raised by
     * the click can already find them in handleEvent. viewToken doubles as the downloadMap key: it
     * must equal the downloadId used in bindDownload, or the params are saved but no click is
     * sent.
     */
    public void reportDownload(long viewToken, long gameId, long recId, long noticeId, String position,
                               String packageName) {
        GameLog.info("LightGameLog", "download()" + "viewToken" + viewToken + ",gameID:" + gameId + ",recID:" + recId + ",noticeID:" + noticeId + ",position:" +
                "" + position + ",packageName:" + packageName);
        GameLogDatabase.getInstance(GameSdkManager.getInstance().getContext()).insertDownloadEvent(new DownloadParams(viewToken, recId, gameId, noticeId, position, packageName));
        DownloadEventConfig eventConfig = buildDownloadConfig();
        final DownloadModel model = downloadMap.get(viewToken);
        if (model != null) {
            getDownloadLib().click(model.getDownloadUrl(), viewToken, 2, eventConfig, null);
        }
    }

    /**
     * Sets the label the library puts on each kind of user action in its events; the three flags
     * are passed through unchanged.
     */
    private DownloadEventConfig buildDownloadConfig() {
        return new DownloadEventConfig.Builder().setClickButtonLabel("click_button").setClickStartLabel("click_start")
                .setClickPauseLabel("click_pause").setClickContinueLabel("click_continue")
                .setClickInstallLabel("click_install").setClickOpenLabel("click_open")
                .setDownloadFailedLabel("download_failed").setFlagA(true).setFlagB(true).setFlagC(true).build();
    }

    /**
     * Permission checks go to ForegroundChecker, and requests go through PermissionRequester and
     * its fragment callback.
     */
    private PermissionHandler createPermissionHandler() {
        return new PermissionHandler() {
            @Override
            public boolean hasPermission(@NonNull Context context, @NonNull String permission) {
                return ForegroundChecker.hasPermission(context, permission);
            }

            @Override
            public void requestPermission(@NonNull Activity activity, @NonNull String[] permissions, final PermissionListener listener) {
                new PermissionRequester(activity).request(permissions, new PermissionFragment.PermissionCallback() {
                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        // PermissionFragment reports a null list when it cannot ask and an empty
                        // one when a request is interrupted. Both reach the listener as an empty
                        // string, and when several permissions are denied only the first name is
                        // passed on.
                        if (listener != null) {
                            if (deniedPermissions != null && !deniedPermissions.isEmpty()) {
                                listener.onDenied(deniedPermissions.get(0));
                            } else {
                                listener.onDenied("");
                            }
                        }
                    }

                    @Override
                    public void onGranted() {
                        if (listener != null) {
                            listener.onGranted();
                        }
                    }
                });

            }

            // Left empty because the listener is only answered from the PermissionCallback built
            // in requestPermission.
            @Override
            public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

            }
        };
    }

    /**
     * Registers all of the library hooks on its shared config in one chain. Once the permission
     * handler is set here, getInitializedInstance no longer calls this method.
     */
    private void initDownloader() {

        DownloadLib
                .getInstance(context)

                .getConfig()
                .setPermissionHandler(createPermissionHandler())

                .setEventLogger(new DownloadEventLogger() {
                    // V3 events are only logged; only onEvent feeds handleEvent.
                    @Override
                    public void onV3Event(@NonNull DownloadEvent event) {
                        GameLog.info("LightGameLog", "onV3Event :" + event.getLabel());
                    }

                    @Override
                    public void onEvent(@NonNull DownloadEvent event) {
                        GameLog.info("LightGameLog", "onEvent:" + event.getLabel());
                        handleEvent(event);
                    }
                })

                .setUiFactory(new DownloadUiFactory() {
                    @Override
                    public Dialog showAlertDialog(@NonNull DialogModel dialogModel) {
                        return createDialog(dialogModel);
                    }

                    // Toasts show only the text; the type, model, icon and duration are ignored.
                    @Override
                    public void showToastWithDuration(int type, @Nullable Context context, @Nullable DownloadModel fileDownloadModel, String text, Drawable icon, int duration) {
                        ToastUtils.showToast(context, text);
                    }
                })

                .setNetworkExecutor(new NetworkExecutor() {
                    // Runs the request synchronously on the calling thread through HttpClient. The
                    // method must be exactly "GET" or "POST"; for any other value nothing is sent
                    // and the callback is never called. Exceptions from HttpClient, such as an
                    // IOException from a failed connection, are only logged and do not reach the
                    // callback.
                    @Override
                    public void execute(String method, String url, Map<String, Object> params, final NetworkCallback callback) {
                        try {
                            switch (method) {
                                case "GET":
                                    HttpClient.get(url, callback);
                                    break;
                                case "POST":
                                    HttpClient.post(url, params, callback);
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            GameLog.error("LightGameLog", "Exception:" + e.getMessage());
                        }
                    }
                })

                .setActionListener(new DownloadActionListener() {
                    @Override
                    public void onItemClick(@Nullable Context context, @NonNull DownloadModel fileDownloadModel, @Nullable AdInfo adInfo, @Nullable ItemInfo itemInfo) {
                        GameLog.info("LightGameLog", "onItemClick");
                    }

                    @Override
                    public void onOpenApp(@Nullable Context context, @NonNull DownloadModel fileDownloadModel, @Nullable AdInfo adInfo, @Nullable ItemInfo itemInfo, String packageName) {
                        GameLog.info("LightGameLog", "onOpenApp");
                    }

                })
                .setMonitor(new DownloadMonitor() {
                    // Only defers to the base DownloadMonitor behaviour.
                    @Override
                    public void onDownloadFailed(DownloadTask downloadTask, DownloadException baseException, int errCode) {
                        super.onDownloadFailed(downloadTask, baseException, errCode);

                    }
                })

                .setSettingsProvider(new DownloadSettingsProvider() {
                    @Override
                    public JSONObject get() {
                        return buildDownloadSettings();
                    }
                })

                .setAppStatusChecker(new AppStatusChecker() {
                    // Tells the library that the app is always in the foreground.
                    @Override
                    public boolean isAppInBackground() {
                        return false;
                    }
                })

                .setBackgroundPolicy(new BackgroundPolicy() {

                    // Downloads are not kept running in the background; setPauseOnBackground can
                    // register a different policy.
                    @Override
                    public boolean keepsRunningInBackground(boolean isDownloadTask) {
                        return false;
                    }
                })

                .setFileProviderAuthority(context.getPackageName() + ".TTSSFileProvider")
                .setStorageCleaner(new StorageCleaner() {

                    // Only logs; no storage is freed.
                    @Override
                    public void clearStorageSpace() {
                        GameLog.info("LightGameLog", "clearStorageSpace 开始清理空间");

                    }
                })
                .setDownloaderBuilder(new DownloaderBuilder(context).addPlugin(new DownloaderPlugin()));


    }

    /**
     * The notification config is stored as a JSON string value, not as a nested object. If a put
     * fails, the object is still returned with the keys added before the failure.
     */
    private JSONObject buildDownloadSettings() {
        JSONObject settingsJson = new JSONObject();
        try {
            settingsJson.put("download_notification_config", "{\"min_resume_failed_interval_time\":10000,\"min_resume_uninstall_interval_time\":10000,\"max_resume_failed_notification_show_count\":3,\"max_resume_uninstall_notification_show_count\":3}");
            settingsJson.put("hook", 1);
            settingsJson.put("check_hijack", 1);
            settingsJson.put("need_backup", 1);
            settingsJson.put("is_enable_start_install_again", 0);//关闭拉起再次安装
            settingsJson.put("next_install_min_interval", 10000);//10秒，下次
        } catch (JSONException e) {
            GameLog.error("LightGameLog", "JSONException:" + e.getMessage());
        }
        return settingsJson;
    }

    /**
     * 处理下载事件并上报
     */
    private void handleEvent(DownloadEvent event) {
        try {
            final String tag = event.getLabel();
            // Events must carry a label from downloadLable and the 100001 value set in
            // buildDownloadTask. Without saved params for event.getId(), nothing is reported.
            if (!AdEventLogger.downloadLable.contains(tag) || event.getExtValue() != 100001L) {
                return;
            }
            JSONObject params = new JSONObject();
            // Default position. It is replaced by the saved position when that is non-empty, and
            // by download_notification when the event came from the notification.
            params.put("position", "video_window");
            String eventName = tag;
            DownloadParams downloadParams = GameLogDatabase.getInstance(GameSdkManager.getInstance().getContext()).getDownloadEvent(event.getId());
            GameLog.info("LightGameLog", "eventModel:label:" + event.getLabel());
            if (downloadParams != null) {
                // Labels without a case below keep their own name. Only "click" is always renamed,
                // and "download_failed" is renamed only for fail status -4.
                switch (tag) {
                    case "click":
                        //点击下载
                        eventName = "click_item";
                        break;
                    case "download_finish":
                        eventName = "download_finish";
                        break;
                    case "install_finish":
                        eventName = "install_finish";
                        break;
                    case "install_window_show":
                        eventName = "install_window_show";
                        break;
                    case "download_failed":
                        // Example: values {"extra":{"fail_status":-4}} give -4, so the event goes
                        // out as click_delete with position download_notification. Any other
                        // status keeps the name download_failed and the saved position.
                        int failStatus = getFailStatus(event);
                        if (failStatus == -4) {
                            //主动删除
                            downloadParams.position = "download_notification";
                            eventName = "click_delete";
                        }
                        break;
                }

                // -1 marks an absent id; 0 and every other value is sent.
                if (downloadParams.recId != -1) {
                    params.put("rec_id", downloadParams.recId);
                }

                if (downloadParams.noticeId != -1) {
                    params.put("notice_id", downloadParams.noticeId);
                }

                if (!TextUtils.isEmpty(downloadParams.position)) {
                    params.put("position", downloadParams.position);
                }

                if (!TextUtils.isEmpty(downloadParams.packageName)) {
                    params.put("rec_package_name", downloadParams.packageName);
                }

                // Checked last, so it overrides both the default and the saved position. The
                // string is compared exactly as written.
                if (event.getSource().equals("download_notificaion")) {
                    //来自通知栏的事件
                    params.put("position", "download_notification");
                }
                // The report is attributed to the gameId that reportDownload saved.
                AdEventReporter.report("Light_GAME", eventName, downloadParams.gameId, params);
            }
        } catch (JSONException e) {
            GameLog.error("LightGameLog", "JSONException:" + e.getMessage());
        }

    }

    /**
     * Returns Integer.MAX_VALUE when the event has no values or no "extra" object. Returns 0 when
     * "extra" lacks fail_status, because optInt defaults to 0. Neither value equals -4.
     */
    private int getFailStatus(DownloadEvent event) {
        int failStatus = Integer.MAX_VALUE;
        JSONObject values = event.getValues();
        if (values != null) {
            JSONObject extraJson = values.optJSONObject("extra");
            if (extraJson != null) {
                failStatus = extraJson.optInt("fail_status");
            }
        }
        return failStatus;
    }

    /**
     * The registered logger only logs V3 events, and the ad SDK switch on the download library is
     * set to always enabled.
     */
    public void setupAdConfig(TTAdConfig ttAdConfig) {
        if (ttAdConfig != null) {
            // Ad SDK download events go through the same handleEvent filter as library events. A
            // null config registers neither the logger nor the AdSdkSwitch.
            ttAdConfig.setTTDownloadEventLogger(new TTDownloadEventLogger() {
                @Override
                public boolean shouldFilterOpenSdkLog() {
                    return false;
                }

                @Override
                public void onV3Event(DownloadEvent event) {
                    GameLog.info("LightGameLog", "setTTAdConfig:onV3Even:" + event.toString());

                }

                @Override
                public void onEvent(DownloadEvent event) {
                    GameLog.info("LightGameLog", "setTTAdConfig:onEvent:" + event.toString());
                    handleEvent(event);
                }
            });
            getDownloadLib().getConfig().setAdSdkSwitch(new AdSdkSwitch() {

                @Override
                public boolean isEnabled() {
                    return true;
                }
            });
        }

    }

    /**
     * Returns null for a null model; otherwise the dialog is already showing when it is returned.
     * A custom view gets a bare dialog that back press cannot dismiss, with no title, buttons or
     * callback wiring.
     */
    private static Dialog createDialog(DialogModel params) {
        if (params == null) {
            return null;
        }
        if (params.customView != null) {
            AlertDialog dialog = new AlertDialog.Builder(params.context).create();
            dialog.setView(params.customView);
            dialog.setCancelable(false);
            dialog.show();
            return dialog;
        } else {
            int themeId;
            // The theme is looked up by name at run time: Theme.Dialog.TTDownload from API 21 on,
            // and Theme.Dialog.TTDownloadOld below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                themeId = ResourceUtils.getInstance().getResourceId("style", "Theme.Dialog.TTDownload");
            } else {
                themeId = ResourceUtils.getInstance().getResourceId("style", "Theme.Dialog.TTDownloadOld");
            }
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(params.context, themeId)
                    .setTitle(params.title)
                    .setMessage(params.message)
                    .setPositiveButton(params.positiveButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each button and the cancel action forward to params.callback, and each is
                            // skipped when the callback is null.
                            if (params.callback != null) {
                                params.callback.onPositiveClick(dialog);
                            }
                        }
                    })
                    .setNegativeButton(params.negativeButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (params.callback != null) {
                                params.callback.onNegativeClick(dialog);
                            }
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (params.callback != null) {
                                params.callback.onCancel(dialog);
                            }
                        }
                    });
            if (params.icon != null) {
                builder.setIcon(params.icon);
            }
            // show() creates and displays the dialog, so outside-touch cancelling is set on the
            // live dialog afterwards.
            AlertDialog dialog = builder.show();
            dialog.setCanceledOnTouchOutside(params.cancelOnTouchOutside);
            return dialog;
        }
    }


}
