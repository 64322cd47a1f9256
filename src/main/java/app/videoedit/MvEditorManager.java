/*
 * Keeps one process-wide instance that drives MV preview and export through VEEditor. It also
 * fronts screen recording, Douyin sharing and AI video editing by lazily creating ScreenRecorder,
 * DouYinShareManager and AiVideoEditor. For preview, init creates the editor and previewMv loads
 * cached effects. setupEffects then attaches an info listener, a worker thread runs initMV, and
 * message 629 on the main-looper handler calls prepare and play. exportMv compiles the current MV
 * into the cache directory and destroys the editor when compiling ends, so init is needed again
 * before another preview.
 */
package app.videoedit;

import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import app.log.GameLog;

import com.ss.android.ttve.model.MVInfoBean;
import com.ss.android.ugc.effectmanager.effect.model.Effect;
import com.ss.android.vesdk.VEEditor;
import com.ss.android.vesdk.VEListener;
import com.ss.android.vesdk.VEVideoEncodeSettings;
import com.ss.android.vesdk.VEInfoListener;
import com.ss.android.vesdk.VESdk;
import com.ss.union.gamecommon.util.DelayHandler;
import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.sdk.videoshare.callback.SaveAlbumListener;
import com.ss.union.sdk.videoshare.callback.ShareListener;
import com.ss.union.sdk.videoshare.callback.VideoEditListener;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.dto.ShareEditConfig;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.error.MvShareErrors;
import com.ss.union.sdk.videoshare.error.ScreenRecordErrors;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * MV 预览、合成及分享入口
 */
public class MvEditorManager implements DelayHandler.HandlerCallback {

    public final static String TAG = "H";
    private static MvEditorManager instance;
    /**
     * Weak, so the singleton does not keep the activity from being collected.
     */
    WeakReference<Activity> activityRef;

    //失败回调
    public interface FailCallback {
        void onFail(int code, String message);
    }

    //视频合成回调
    public interface CompileCallback {
        void onError(String errorMsg);

        void onSuccess(String path);

        void onProgress(float value);
    }

    //mv预览开始
    public interface StartListener {
        void onStart();
    }

    /**
     * Null before init, and again after release or once an export has finished.
     */
    VEEditor editor;
    private VEListener.RenderListener renderListener;

    private MvEditorManager() {
    }


    /**
     * Bound to the main looper, so handleMsg, and with it prepare and play, runs on the main
     * thread even though initMV runs on a worker thread.
     */
    private DelayHandler delayHandler = new DelayHandler(Looper.getMainLooper(), this);
    private StartListener startListener;
    /**
     * True from the compile call until its done or error callback.
     */
    private boolean mCompiling = false;
    /**
     * Saved by previewMv so the worker thread can pass them, with resKeys, to initMV.
     */
    String[] mvPaths;
    String[] resKeys;
    private FailCallback failCallback;

    //单例
    public static MvEditorManager getInstance() {
        // Double-checked creation: the lock is only taken while no instance exists yet.
        if (instance == null) {
            synchronized (MvEditorManager.class) {
                if (instance == null) instance = new MvEditorManager();
            }
        }
        return instance;
    }

    /**
     * The app's external files directory, set in init; both the editor's effect cache and the
     * export output sit in its effect_cache folder.
     */
    String cacheDir;

    public void init(Activity activity, SurfaceView glView) {
        this.activityRef = new WeakReference<>(activity);
        cacheDir = activity.getExternalFilesDir(null).getAbsolutePath();
        //初始化 SDK 并指定工作目录
        VESdk.init(activity, cacheDir);
        File file = new File(cacheDir, "effect_cache");
        file.mkdirs();
        // A fresh editor starts with no compile in progress.
        mCompiling = false;
        //初始化视频编辑器
        editor = new VEEditor(file.getAbsolutePath(), glView);
    }

    /**
     * With a null activity, only a failure event is logged and no callback fires. Otherwise the
     * paths and keys are stored and effects are loaded from cache. A load failure reaches
     * failCallback as a missing-resource error.
     */
    public void previewMv(Activity context, String[] mvPaths, String[] resKeys) {
        if (context == null) {
            GameLog.error(TAG, "Context is null!");
            AdEventLogger.onEvent("Light_GAME", "mv_editing_reslut", "mv_editing_reslut_status", "fail");
            return;
        }
        this.mvPaths = mvPaths;
        this.resKeys = resKeys;
        EffectsLoader effectsLoader = EffectsLoader.create(context);
        effectsLoader.loadCachedEffects(new EffectsLoader.Callback() {
            @Override
            public void onEffectsLoaded(List<Effect> effects, boolean loadFromCache) {
                setupEffects(effects);
            }

            @Override
            public void onFail(int code, String message) {
                GameLog.info(TAG, "预览 MV 时模板下载失败");
                if (failCallback != null) {
                    failCallback.onFail(MvShareErrors.ERRNO_MV_RESOURCE_NOT_FOUND, MvShareErrors.ERRMSG_MV_RESOURCE_NOT_FOUND);
                }
            }
        });
    }

    public void setRenderListener(VEListener.RenderListener listener) {
        this.renderListener = listener;
    }

    public void setStartListener(StartListener listener) {
        startListener = listener;
    }

    public void setFailListener(FailCallback failCallback) {
        this.failCallback = failCallback;
    }

    /**
     * A null effect list or a missing editor fails with -202 before any listener is attached.
     */
    private void setupEffects(List<Effect> effects) {
        if (effects == null || editor == null) {
            if (failCallback != null) {
                failCallback.onFail(-202, "系统错误，请稍后再试");
            }
            return;
        }
        editor.setOnInfoListener(new VEInfoListener() {
            @Override
            public void onCallback(int i, int i1, float v, String s) {
                GameLog.info(TAG, "i=" + i + ",i1=" + i1 + ",v=" + v + ",s=" + s);
                if (i == 4098) {
                    if (startListener != null) startListener.onStart();
                } else if (i == 4116) {
                    if (renderListener != null) renderListener.onRendered();
                }
            }
        });
        initMvInBackground(effects);
    }


    /**
     * Reports whether an export is currently compiling.
     */
    public boolean isRecordLocked() {
        return mCompiling;
    }

    /**
     * Only message 629 is handled; initMvInBackground sends it after initMV returns 0.
     */
    @Override
    public void handleMsg(Message message) {
        switch (message.what) {
            case 629:
                prepareAndPlay();
                break;
        }
    }

    /**
     * play runs only when prepare returned 0, and a nonzero code from either step goes to
     * reportError. Does nothing if the editor was released in the meantime.
     */
    private void prepareAndPlay() {
        if (editor != null) {
            int ret = editor.prepare();
            if (ret != 0) {
                reportError(ret);
            } else {
                ret = editor.play();
                if (ret != 0) {
                    reportError(ret);
                }
            }
        }
    }

    public static ScreenRecordErrors getRecordStatus() {
        return ScreenRecorder.checkRecordPrerequisites();
    }

    public int getDuration() {
        return editor.getDuration();
    }

    public int getCurrentPosition() {
        return editor.getCurPosition();
    }

    /**
     * Treats PREPARED as playing, as well as STARTED.
     */
    public boolean isPlaying() {
        VEEditor.VEState veState = editor.getState();
        return veState == VEEditor.VEState.PREPARED || veState == VEEditor.VEState.STARTED;
    }


    public void pause() {
        VEEditor.VEState veState = editor.getState();
        // SEEKING can also be paused here, while resume acts only from PAUSED or COMPLETED; in any
        // other state both calls do nothing.
        if (veState == VEEditor.VEState.PREPARED || veState == VEEditor.VEState.STARTED || veState == VEEditor.VEState.SEEKING) {
            editor.pause();
        }
    }

    public void resume() {
        VEEditor.VEState veState = editor.getState();
        if (veState == VEEditor.VEState.PAUSED || veState == VEEditor.VEState.COMPLETED) {
            editor.play();
        }
    }

    private void reportError(int ret) {
        if (failCallback != null) {
            failCallback.onFail(ret, "MV 预览失败,错误码:" + ret);
        }
    }

    /**
     * Runs initMV off the main thread, using the first effect's unzip path as the resource
     * directory, and reports a nonzero result through failCallback.
     */
    private void initMvInBackground(List<Effect> effects) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String resDir = effects.get(0).getUnzipPath();
                int ret = editor.initMV(resDir, mvPaths, resKeys);

                if (ret != 0) {
                    reportError(ret);
                } else {
                    delayHandler.sendEmptyMessage(629);
                }
            }
        }.start();
    }


    /**
     * Pauses playback and uses the MV's own width and height as the output resolution. The file is
     * named by the current time in whole seconds: at 1700000000123 ms it is
     * game_mv_1700000000.mp4. Both the done and error paths destroy the editor and clear the lock.
     * Nothing happens if the editor is null.
     */
    public void exportMv(CompileCallback callback) {
        if (editor != null) {
            editor.pause();
            MVInfoBean mvInfo = editor.getMVInfo();
            GameLog.info(TAG, " width:" + mvInfo.width + "  height:" + mvInfo.height + " fps:" + mvInfo.fps);
            VEVideoEncodeSettings compileSettings = new VEVideoEncodeSettings.Builder(2)
                    .setEnableRemuxVideo(true)
                    .setVideoRes(mvInfo.width, mvInfo.height)
                    .build();
            outputPath = null;
            //合成视频文件和存放路径
            outputPath = cacheDir + "/effect_cache/game_mv_" + (System.currentTimeMillis() / 1000) + ".mp4";
            mCompiling = true;
            editor.compile(outputPath, null, compileSettings, new VEListener.CompileListener() {
                @Override
                public void onCompileProgress(float progress) {
                    callback.onProgress(progress);
                }

                @Override
                public void onCompileDone() {
                    callback.onSuccess(outputPath);
                    AdEventLogger.onEvent("Light_GAME", "mv_editing_reslut", "mv_editing_reslut_status", "success");
                    editor.destroy();
                    editor = null;
                    mCompiling = false;
                }

                @Override
                public void onCompileError(int ret, int ext, float progress, String msg) {
                    callback.onError(msg);
                    AdEventLogger.onEvent("Light_GAME", "mv_editing_reslut", "mv_editing_reslut_status", "fail");
                    editor.destroy();
                    editor = null;
                    mCompiling = false;
                }
            });
        }
    }

    private String outputPath;

    /**
     * Stops and destroys the editor; later calls do nothing until init runs again.
     */
    public void release() {
        if (editor != null) {
            editor.stop();
            editor.destroy();
            editor = null;
        }
    }

    private ScreenRecorder recorder;
    private AiVideoEditor aiVideoEditor;
    private DouYinShareManager douYinShare;

    /**
     * Null until screenRecordOperate has created a recorder.
     */
    public DelayHandler getRecorderHandler() {
        return recorder != null ? recorder.getUiHandler() : null;
    }

    /**
     * Synchronized so concurrent calls share one recorder. The first call fixes the activity and
     * listener; later calls reuse that recorder and ignore the new ones.
     */
    public synchronized void screenRecordOperate(Activity context, LGScreenRecordOperate operate, ShareListener shareListener) {
        if (context == null || shareListener == null || operate == null) {
            throw new IllegalStateException("param activity or screenRecordCallback or operate can't be null, please init it");
        }
        if (recorder == null) {
            recorder = new ScreenRecorder(context, shareListener);
        }
        recorder.handleOperate(operate, 0);
    }

    /**
     * Forwards a granted projection to the current recorder, which screenRecordOperate must
     * already have created.
     */
    public void setMediaProjection(MediaProjection mediaProjection) {
        recorder.onProjectionGranted(mediaProjection);
    }

    /**
     * Lets the next screenRecordOperate build a new recorder.
     */
    void clearRecorder() {
        recorder = null;
    }

    public static boolean isDouYinSupported(Context context) {
        return DouYinShareManager.isDouYinAvailable(context);
    }

    /**
     * Reuses the existing manager, whose context stays the activity of the first share until
     * releaseDouYinShare drops it.
     */
    public synchronized void shareToDouYin(SaveAlbumListener shareListener, LGDouYinShareDTO shareDto) {
        if (douYinShare == null) {
            douYinShare = new DouYinShareManager(shareDto.activity);
        }
        douYinShare.douYinShare(shareListener, shareDto);
    }

    public SaveAlbumListener getShareCallback() {
        if (douYinShare == null) {
            return null;
        }
        return douYinShare.getShareCallback();
    }

    public LGDouYinShareDTO getShareDto() {
        if (douYinShare == null) {
            return null;
        }
        return douYinShare.getShareDto();
    }

    /**
     * Called from DouYinShareManager on success; reset removes its receiver and lifecycle
     * listener, and the next share then starts with a new manager.
     */
    public void releaseDouYinShare() {
        if (douYinShare != null) {
            douYinShare.reset();
            douYinShare = null;
        }
    }

    /**
     * Like the recorder, the editor is built once, with the first config's activity and the
     * main-thread handler, and then reused.
     */
    public synchronized void aiEditorVideoShare(ShareEditConfig shareEditConfig, VideoEditListener videoEditListener) {
        if (aiVideoEditor == null) {
            aiVideoEditor = new AiVideoEditor(shareEditConfig.activity, delayHandler);
        }
        aiVideoEditor.startEditing(shareEditConfig, videoEditListener);
    }
}
