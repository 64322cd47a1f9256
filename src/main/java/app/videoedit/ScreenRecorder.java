/*
 * Runs a screen recording session in response to LGScreenRecordOperate commands. START checks
 * device prerequisites and then adds CaptureFragment to show the system capture prompt. An
 * accepted result starts RecordMediaProjectService with the grant, and when onProjectionGranted
 * receives the MediaProjection, a ScreenRecordManager records with it while activity lifecycle
 * callbacks watch for the app going to the background. STOP, a system projection stop or a
 * recorder error ends the session in stop(), which chooses the result code, and finish() then
 * releases the projection, the callbacks and the service. Every result reaches the ShareListener
 * through a main-looper handler.
 */
package app.videoedit;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.util.DelayHandler;
import com.ss.union.gamecommon.util.ForegroundChecker;
import com.ss.union.sdk.videoshare.callback.ShareListener;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.error.ScreenRecordErrors;
import com.ss.union.sdk.videoshare.service.RecordMediaProjectService;
import com.ss.union.sdk.videoshare.service.ScreenRecordManager;

import java.io.File;

import app.log.GameLog;

/**
 * 录屏：申请屏幕录制授权，启动前台服务拿到 MediaProjection 后录制，按操作暂停、恢复、停止并回调结果。
 */
public class ScreenRecorder implements DelayHandler.HandlerCallback {
    private static final String TAG = "fun_screen_record 屏幕录制";
    /**
     * Request code that CaptureFragment.onActivityResult matches to recognise the result of the
     * capture prompt.
     */
    private static final int REQUEST_CODE_CAPTURE = 1101;
    /**
     * Message kinds for handleMsg: MSG_SUC goes to onSuc and MSG_FAIL goes to onFail.
     */
    private static final int MSG_SUC = 1;
    private static final int MSG_FAIL = 2;
    //录制视频最短时长
    private static final long MIN_RECORD_MS = 3000;
    //录屏所需最小可用存储空间
    private static final long MIN_FREE_BYTES = 100L * 1024 * 1024;

    private final Activity activity;
    private final ShareListener listener;
    /**
     * Bound to the main looper, so listener calls and the projection stop callback run on the main
     * thread whatever thread sent them.
     */
    private final DelayHandler uiHandler = new DelayHandler(Looper.getMainLooper(), this);
    private ScreenRecordManager recordManager;
    private MediaProjection projection;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * True from the moment CaptureFragment is added until the prompt result arrives; together with
     * recordManager it blocks a second START.
     */
    private boolean requesting;
    /**
     * Set once the app's started activities drop to zero during recording and only reset at the
     * next grant, so a single trip to the background marks the whole recording.
     */
    private boolean wentBackground;
    private int startedActivities;
    /**
     * elapsedRealtime when recording started, used for the minimum-length check; time spent paused
     * still counts toward it.
     */
    private long startTime;

    ScreenRecorder(Activity activity, ShareListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public DelayHandler getUiHandler() {
        return uiHandler;
    }

    /**
     * 录屏前置条件：系统版本、编码器、存储权限、存储空间
     */
    public static ScreenRecordErrors checkRecordPrerequisites() {
        // The checks run in order and the first one that fails sets the errno; e.g. on API 21 or
        // later with no AVC encoder, the result is unsupported-screen-record even if storage is
        // also low. Errno 0 means every check passed.
        ScreenRecordErrors result = new ScreenRecordErrors();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            result.setErrno(ScreenRecordErrors.ERRNO_BUILD_VERSION_LESS_THAN_21);
        } else if (!hasAvcEncoder()) {
            result.setErrno(ScreenRecordErrors.ERRNO_SYSTEM_UNSUPPORT_SCREEN_RECORD);
        } else if (!ForegroundChecker.hasPermission(GameSdkManager.getInstance().getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            result.setErrno(ScreenRecordErrors.ERRNO_NO_RECORD_SCREEN_PERMISSION);
        } else if (getFreeBytes() < MIN_FREE_BYTES) {
            result.setErrno(ScreenRecordErrors.ERRNO_AVAIL_EXTERNAL_STORAGE_NOT_ENOUGU);
        } else {
            result.setErrno(0);
        }
        return result;
    }

    private static boolean hasAvcEncoder() {
        // Any encoder that lists video/avc among its types, compared without case, is enough.
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static long getFreeBytes() {
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            return statFs.getAvailableBytes();
        } catch (Exception e) {
            // If the storage stats cannot be read, 0 is returned, so the prerequisite check
            // reports that storage is insufficient.
            return 0;
        }
    }

    /**
     * 是否为录屏的固定文件
     */
    public static boolean isRecordFilePath(String path) {
        // An exact string comparison, so a different spelling of the same path does not match.
        return path != null && path.equals(ScreenRecordManager.getRecordFilePath());
    }

    /**
     * 是否为本 SDK 录制后另存的录屏文件（录屏目录下，不是固定录屏文件本身）
     */
    public static boolean isSavedRecordFile(String path) {
        if (path == null || isRecordFilePath(path)) {
            return false;
        }
        File file = new File(path);
        File recordDir = new File(ScreenRecordManager.getRecordFilePath()).getParentFile();
        // Parent directories are compared with File.equals, which compares path strings; e.g. a
        // file named screen_record_video_1.mp4 next to the fixed record file matches, while the
        // same name in another directory does not.
        return recordDir != null && recordDir.equals(file.getParentFile()) && file.getName().startsWith("screen_record_video");
    }

    void handleOperate(LGScreenRecordOperate operate, int extra) {
        GameLog.i("LightGameLog", TAG, "handleOperate:" + operate);
        switch (operate) {
            case START:
                start();
                break;
            case PAUSE:
                //只有录制中才能暂停，只有暂停中才能恢复，其余操作忽略
                if (recordManager != null && recordManager.getState() == ScreenRecordManager.RecordState.RECORDING) {
                    recordManager.pause();
                    report("录屏已暂停");
                }
                break;
            case RESUME:
                if (recordManager != null && recordManager.getState() == ScreenRecordManager.RecordState.PUASED) {
                    recordManager.resume();
                    report("录屏已恢复");
                }
                break;
            case STOP:
                // Zero means no forced error code, so stop() works out the result from the
                // background flag and the duration.
                stop(0);
                break;
        }
    }

    private void start() {
        // START is ignored while a prompt is pending or a recording is active.
        if (requesting || recordManager != null) {
            return;
        }
        ScreenRecordErrors errors = checkRecordPrerequisites();
        if (errors.getErrNo() != 0) {
            // Reported through finish(), which also stops the service and clears this recorder
            // from MvEditorManager, even though nothing has started yet.
            finish(errors, false);
            return;
        }
        requesting = true;
        CaptureFragment fragment = new CaptureFragment();
        fragment.recorder = this;
        // The fragment, which has no UI, shows the system prompt from its onCreate;
        // commitAllowingStateLoss lets this run even after the activity has saved its state.
        activity.getFragmentManager().beginTransaction().add(fragment, "tt_screen_capture").commitAllowingStateLoss();
    }

    /**
     * 屏幕录制授权结果
     */
    void onCaptureResult(int resultCode, Intent data) {
        // A result that arrives when no prompt is pending is ignored, so a late or repeated
        // delivery cannot start a second service.
        if (!requesting) {
            return;
        }
        requesting = false;
        if (resultCode != Activity.RESULT_OK || data == null) {
            ScreenRecordErrors errors = new ScreenRecordErrors();
            errors.setErrno(ScreenRecordErrors.ERRNO_NO_AUDIO_RECORD_OR_EXTERNAL_PERMISSION);
            finish(errors, false);
            return;
        }
        // The grant is passed to the service as the "code" and "data" extras.
        Intent service = new Intent(activity, RecordMediaProjectService.class);
        service.putExtra("code", resultCode);
        service.putExtra("data", data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later, a service started this way has to call startForeground soon
            // afterwards; earlier versions use a plain start.
            activity.startForegroundService(service);
        } else {
            activity.startService(service);
        }
    }

    void onProjectionGranted(MediaProjection mediaProjection) {
        if (mediaProjection == null) {
            //系统未给出录屏授权（授权结果无效）
            ScreenRecordErrors errors = new ScreenRecordErrors();
            errors.setErrno(ScreenRecordErrors.ERRNO_SYSTEM_UNSUPPORT_SCREEN_RECORD);
            finish(errors, false);
            return;
        }
        projection = mediaProjection;
        // Registered on uiHandler so onStop runs on the main thread; finish() clears projection
        // before stopping it, so the stop this triggers does not call stop() again.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                //系统结束了投屏
                if (projection != null) stop(0);
            }
        }, uiHandler);
        wentBackground = false;
        // Starts at 1 because the recording activity was already started before the callbacks were
        // registered; e.g. when that activity alone stops, the count goes from 1 to 0 and
        // wentBackground becomes true.
        startedActivities = 1;
        registerLifecycleCallbacks();
        recordManager = new ScreenRecordManager(activity, new ScreenRecordManager.RecordCallback() {
            @Override
            public void onSetupFailed() {
                //录制准备失败
                ScreenRecordErrors errors = new ScreenRecordErrors();
                errors.setErrno(ScreenRecordErrors.ERRNO_SAVE_ALBUM_FAIL);
                // Cleared before finish() so that both the onError guard and the check after
                // start() see the session as ended.
                recordManager = null;
                finish(errors, false);
            }

            @Override
            public void onError(int code) {
                //超时，强制结束（准备失败后已结束的不再处理）
                if (recordManager != null) stop(code);
            }
        });
        recordManager.setMediaProjection(mediaProjection);
        // Taken just before start(), so the minimum-length check measures from this point.
        startTime = SystemClock.elapsedRealtime();
        recordManager.start();
        // If onSetupFailed ran inside start() and cleared recordManager, no started message is
        // sent.
        if (recordManager != null) {
            report("录屏已开始");
        }
    }

    private void report(String msg) {
        ScreenRecordErrors result = new ScreenRecordErrors();
        result.setSucMsg(msg);
        // Status messages are sent as MSG_SUC, so the listener's onSuc also receives the start,
        // pause and resume notices, not only the final result.
        uiHandler.obtainMessage(MSG_SUC, result).sendToTarget();
    }

    private void stop(int forcedCode) {
        ScreenRecordManager manager = recordManager;
        // Cleared first, so a repeated STOP or a later onError finds no manager; a repeated STOP
        // is then handled as a cancel.
        recordManager = null;
        ScreenRecordErrors errors = new ScreenRecordErrors();
        if (manager == null) {
            //尚未开始录制即停止，视为取消
            requesting = false;
            errors.setErrno(-1004);
            finish(errors, false);
            return;
        }
        manager.stop();
        // The output path is attached even to failed results, such as recordings that are too
        // short or went to the background.
        errors.recordFilePath = manager.getOutputPath();
        // The result is chosen in this priority: a forced error code, then the background flag,
        // then the length; e.g. stopping 2,500 ms after the start while in the foreground gives
        // ERRNO_RECORD_VIDEO_TOO_SHORT, while 3,000 ms or more gives 0 and success.
        if (forcedCode != 0) {
            errors.setErrno(forcedCode);
        } else if (wentBackground) {
            errors.setErrno(ScreenRecordErrors.ERRNO_GO_TO_BACKGROUND);
        } else if (SystemClock.elapsedRealtime() - startTime < MIN_RECORD_MS) {
            errors.setErrno(ScreenRecordErrors.ERRNO_RECORD_VIDEO_TOO_SHORT);
        } else {
            errors.setErrno(0);
        }
        finish(errors, errors.getErrNo() == 0);
    }

    private void finish(ScreenRecordErrors errors, boolean success) {
        GameLog.i("LightGameLog", TAG, "finish errNo:" + errors.getErrNo() + ",path:" + errors.recordFilePath);
        // The field is set to null before mp.stop(), which keeps the projection's onStop callback
        // from calling stop() again.
        if (projection != null) {
            MediaProjection mp = projection;
            projection = null;
            mp.stop();
        }
        if (lifecycleCallbacks != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
        // Runs for every outcome: the service stop and MvEditorManager.clearRecorder() happen even
        // when the failure came before the service was started.
        activity.stopService(new Intent(activity, RecordMediaProjectService.class));
        MvEditorManager.getInstance().clearRecorder();
        uiHandler.obtainMessage(success ? MSG_SUC : MSG_FAIL, errors).sendToTarget();
    }

    @Override
    public void handleMsg(Message msg) {
        ScreenRecordErrors errors = (ScreenRecordErrors) msg.obj;
        if (msg.what == MSG_SUC) {
            listener.onSuc(errors);
        } else {
            listener.onFail(errors);
        }
    }

    private void registerLifecycleCallbacks() {
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity a) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
                //应用的页面都不可见，即切到了后台
                if (--startedActivities <= 0) {
                    wentBackground = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * 无界面 Fragment，用于申请屏幕录制授权并接收结果
     */
    public static class CaptureFragment extends Fragment {
        ScreenRecorder recorder;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // recorder is a plain field that is not saved, so a fragment the system restores has
            // no recorder and removes itself without showing the prompt.
            if (recorder == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            MediaProjectionManager manager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // The result comes back to this fragment's onActivityResult, which forwards it to the
            // recorder.
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_CAPTURE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_CODE_CAPTURE && recorder != null) {
                recorder.onCaptureResult(resultCode, data);
                // Cleared after forwarding, so the same fragment cannot deliver a second result.
                recorder = null;
            }
            // The fragment removes itself after any result, including results for other request
            // codes.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
