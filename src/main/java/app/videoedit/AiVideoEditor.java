/*
 * Auto-edits a recorded video. Once storage permissions are granted, a background thread
 * initializes the VE SDK and prepares effect and music files. It then compiles a muted,
 * speed-adjusted copy with a random filter every five seconds and a random background track. One
 * VideoEditErrors object, created per startEditing call, carries the outcome. On success the video
 * is either shared to Douyin through MvEditorManager or reported directly, and failures are
 * reported from whichever stage hits them. Listener callbacks and toasts are posted to
 * mainHandler, while analytics events are logged on the calling thread. The callback, result,
 * timing and resource-name arrays are instance fields, and each new startEditing call overwrites
 * them.
 */
package app.videoedit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.vesdk.ROTATE_DEGREE;
import com.ss.android.vesdk.VEEditor;
import com.ss.android.vesdk.VEListener;
import com.ss.android.vesdk.VEVideoEncodeSettings;
import com.ss.android.vesdk.VESdk;
import com.ss.android.vesdk.VEUtils;
import com.ss.union.game.sdk.SdkConfigStore;
import com.ss.union.gamecommon.util.DelayHandler;
import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.gamecommon.util.ForegroundChecker;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.sdk.videoshare.callback.SaveAlbumListener;
import com.ss.union.sdk.videoshare.callback.VideoEditListener;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.dto.ShareEditConfig;
import com.ss.union.sdk.videoshare.error.ShareErrors;
import com.ss.union.sdk.videoshare.error.VideoEditErrors;

import app.permission.PermissionRequester;
import app.permission.PermissionFragment;
import app.log.GameLog;
import app.videoedit.media.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 智能视频编辑，可按配置将智能编辑后的视频分享至抖音。
 */
public class AiVideoEditor {
    private Context context;
    private DelayHandler mainHandler;
    /**
     * Set when the background thread starts; editingTime is the completion time minus this value,
     * so it includes SDK init and resource preparation.
     */
    private long startTime;
    private ShareEditConfig shareDto;
    private VideoEditListener callback;
    private VideoEditErrors result;
    /**
     * Lets only the first onCompileError report failure and destroy the editor; it is reset before
     * each compile.
     */
    private boolean compileFailed = false;
    private long editingTime;
    //默认特效以及默认配乐
    final static String[] defaultEffects = {"effect_shake", "effect_soul_out"};
    /**
     * Copied from assets into the music directory only when that directory is empty.
     */
    private final static String[] defaultMusic = {"music_count_down.mp3", "music_jiongjiajia.mp3", "music_suwei.mp3"};
    //在线特效以及在线配乐
    private String[] onlineEffects;
    private String[] onlineMusic;
    /**
     * Output length in ms after the speed change; addFilterEffects uses it, and it is reported in
     * the success event.
     */
    private int videoDuration;

    AiVideoEditor(Context context, DelayHandler mainHandler) {
        this.context = context;
        this.mainHandler = mainHandler;
    }

    /**
     * Files already in the effects directory take priority. Default assets are extracted only when
     * the directory is missing or empty, and after that first extraction later calls list the
     * extracted entries as online effects.
     */
    private void initEffectResources(Context context) {
        String effectDirPath = getEffectDir(context);
        logDebug("initEffectRes(), effectDir:" + effectDirPath);
        //是否使用在线（即分享模板配置）特效
        boolean useOnlineEffect = false;
        File effectDir = new File(effectDirPath);
        // Every entry in the directory becomes a candidate effect, whatever its type.
        if (effectDir.exists() && effectDir.isDirectory()) {
            File[] files = effectDir.listFiles();
            if (files.length > 0) {
                useOnlineEffect = true;
                onlineEffects = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    onlineEffects[i] = files[i].getName();
                    logDebug("initEffectRes() OnlineEffect:" + onlineEffects[i]);
                }
            }
        }
        logDebug("initEffectRes() useOnlineEffect:" + useOnlineEffect);
        if (!useOnlineEffect) {//如果不使用在线特效，则将本地特效解压到特效目录
            onlineEffects = defaultEffects;
            for (String effect : defaultEffects) {
                File effectFile = new File(effectDirPath + File.separator + effect);
                // Effects already on disk are not extracted again; unzip errors are only logged,
                // and the effect name stays in onlineEffects anyway.
                if (!effectFile.exists()) {
                    try {
                        FileUtils.unzip(context.getAssets().open(effect + ".zip"), effectFile.getAbsolutePath(), null);
                    } catch (Exception e) {
                        logDebug("initEffectRes(), Exception" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * 随机特效，每5秒一个特效，且相邻的两个特效不同。
     *
     * @param effectCount 特效个数
     * @return 返回随机特效
     */
    private String[] pickRandomEffects(int effectCount) {
        // Keeps a pool of index characters in builder and removes each pick from it. From the
        // second pick on, the previous index is added back, so the index just chosen is absent for
        // the next pick. Trace with two effects and count 3: pool "01", pick 1 leaves "0"; pick 0
        // leaves "", then 1 is added back to make "1"; pick 1 leaves "", then 0 is added back. The
        // result is indices 1,0,1.
        String[] randomEffect = new String[effectCount];
        try {
            StringBuilder builder = new StringBuilder();
            String[] effects = onlineEffects;
            if (onlineEffects == null || onlineEffects.length == 0) effects = defaultEffects;
            for (int i = 0; i < effects.length; i++) {
                builder.append(i);
            }
            int preIndex = -1;
            boolean flag = true;
            for (int i = 0; i < effectCount; i++) {
                // The pool runs empty when there is only one effect; refilling it with 0 lets that
                // effect repeat.
                if (builder.toString().isEmpty()) {
                    builder.append(0);
                }
                int random = ForegroundChecker.randomInt(builder.toString().length());
                int index = 0;
                try {//random的范围为[0,builder.toString().length)；例如，builder=01，则random为0,1.
                    // A parse failure leaves index 0.
                    index = Integer.parseInt(String.valueOf(builder.charAt(random)));
                } catch (Exception e) {
                    logDebug("randomEffect():" + Log.getStackTraceString(e));
                }
                logDebug("builder:" + builder + "random:" + random + "index:" + index);
                builder.deleteCharAt(random);
                randomEffect[i] = effects[index];
                if (flag) flag = false;//第一次随机，没有相邻的两个特效索引，所以第一次随机不用给下一次随机的数组中添加本次索引，保证下一次的首尾将会是随机的
                else builder.append(preIndex);//将上次随机的索引存进去，保证本次随机到该索引时，可以打破相邻两个的顺序
                preIndex = index;
            }
        } catch (Exception e) {
            // On any exception the array is returned partly filled, and the later entries stay
            // null.
            logDebug("randomEffect():" + Log.getStackTraceString(e));
        }
        return randomEffect;
    }

    /**
     * 初始化BGM资源
     *
     * @param context context
     */
    private void initMusicResources(Context context) {
        //在线音乐路径
        String bgmDirPath = getMusicDir(context);
        logDebug("initBGMRes(), musicDir:" + bgmDirPath);
        //是否使用在线配乐
        boolean useOnlineBGM = false;
        // Mirrors initEffectResources. Once defaults have been copied the directory is no longer
        // empty, so later calls treat the copies as online music.
        File musicDir = new File(bgmDirPath);
        if (musicDir.exists() && musicDir.isDirectory()) {
            File[] files = musicDir.listFiles();
            if (files.length > 0) {
                useOnlineBGM = true;
                onlineMusic = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    onlineMusic[i] = files[i].getName();
                    logDebug("initOnlineBGM: " + onlineMusic[i]);
                }
            }
        }
        logDebug("initBGMRes() useOnlineBGM:" + useOnlineBGM);
        if (!useOnlineBGM) {
            //拷贝本地配乐资源到配乐目录
            onlineMusic = defaultMusic;
            for (String name : defaultMusic) {
                try {
                    // Copy failures are only logged; the name stays in onlineMusic.
                    FileUtils.copyToFile(context.getAssets().open(name), bgmDirPath, name);
                } catch (IOException e) {
                    logDebug("initBGMRes(), Exception" + e.getMessage());
                }
            }
        }
    }

    /**
     * 获取随机音乐路径。
     *
     * @param context context
     * @return 随机选取的音乐文件路径
     */
    private String pickRandomMusic(Context context) {
        String[] bgms = onlineMusic;
        if (onlineMusic == null || onlineMusic.length == 0) bgms = defaultMusic;
        String bgm = null;
        //获取一个随机索引
        int index = ForegroundChecker.randomInt(bgms.length);
        //在线配乐即分享模版的配乐
        bgm = bgms[index];
        logDebug("getRandomMusic():" + bgm);
        // getMusicDir ends with a separator, so appending the file name yields its full path.
        return getMusicDir(context) + bgm;
    }

    /**
     * Preparation and compilation run on a new named thread. Any Throwable, including errors from
     * SDK loading or native code, is reported as errno -202.
     */
    private void initVeSdkInBackground(final ShareEditConfig dto, final VideoEditListener callback) {
        this.callback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    startTime = System.currentTimeMillis();
                    // prepareEditing reports its own failures, so a false result just ends the
                    // thread here.
                    if (prepareEditing(dto)) {
                        // Effect model files are updated synchronously on this thread before
                        // compilation starts.
                        if (VESdk.needUpdateEffectModelFiles()) {//需要更新特效模型文件
                            VESdk.updateEffectModelFiles();
                        }
                        compileEdit(dto);
                    }
                } catch (Throwable throwable) {
                    logDebug("ve sdk init error:" + Log.getStackTraceString(throwable));
                    result.setErrno(-202);
                    notifyFailure(result);
                }
            }
        }, "tt_ss_update_effect").start();
    }

    /**
     * 视频编译进度
     */
    private void notifyEditingProgress(final int progress) {
        //通过 mainHandler 回调进度
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                   callback.onEditingProgress(progress);
                }
            }
        });
    }

    /**
     * Checks run in order: the input file exists, the external files dir is available, and the
     * device is supported. Only then is VESdk initialized and the input tested with isCanImport,
     * where any non-zero result counts as a failure. Each failure sets its own errno, notifies,
     * and returns false, and resources are prepared only when every check passes.
     */
    private boolean prepareEditing(ShareEditConfig dto) {
        boolean ready = false;
        if (!FileUtils.isFileExists(dto.inputVideoPath)) {
            result.setErrno(VideoEditErrors.ERRNO_IMPORT_FILE_FAIL);
            notifyFailure(result);
        } else if (context.getExternalFilesDir(null) == null) {
            result.setErrno(-202);
            notifyFailure(result);
        } else if (!ForegroundChecker.isDeviceSupported()) {
            result.setErrno(VideoEditErrors.ERRNO_SYSTEM_UNSUPPORT_VIDEO_EDITOR);
            notifyFailure(result);
        } else {
            // Initialization happens here, before VEUtils is queried, and is given the external
            // files directory.
            VESdk.init(context.getApplicationContext(), context.getExternalFilesDir(null).getAbsolutePath());
            if (VEUtils.isCanImport(dto.inputVideoPath) != 0) {
                result.setErrno(VideoEditErrors.ERRNO_IMPORT_FILE_FAIL);
                notifyFailure(result);
            } else {
                initEffectResources(context);//初始化视频特效
                initMusicResources(context);//初始化本地配乐资源
                ready = true;
            }
        }
        return ready;
    }

    /**
     * Passing true also shows the result message as a toast.
     */
    private void notifySuccess(VideoEditErrors ret) {
        dispatchSuccess(ret, true);
    }

    /**
     * Entry point. The permission request runs through dto.activity, and background work starts
     * only from onGranted.
     */
    void startEditing(final ShareEditConfig dto, final VideoEditListener callback) {
        // A fresh result is created first because every later path, including the denial callback,
        // writes its errno into it.
        this.result = new VideoEditErrors();
        AdEventLogger.onEvent("Light_GAME", "auto_editor_start", null);
        logDebug("editorVideo() start, thread:" + Thread.currentThread().getName());
        AdEventLogger.onEventWithParams("smart_edit", "start_edit", null);
        shareDto = dto;
        this.callback = callback;
        PermissionRequester permissionRequester = new PermissionRequester(dto.activity);
        permissionRequester.request(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, new PermissionFragment.PermissionCallback() {
            @Override
            public void onGranted() {
                initVeSdkInBackground(dto, callback);
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                result.setErrno(VideoEditErrors.ERRNO_NO_EXTERNAL_PERMISSION);
                notifyFailure(result);
            }
        });
    }

    /**
     * Status is 1 on success and 0 on failure.
     */
    private void reportEditResult(int result) {
        HashMap<String, Object> extraMap = new HashMap<>(1);
        extraMap.put("status", result);
        AdEventLogger.onEventWithParams("smart_edit", "edit_result", extraMap);
    }

    /**
     * 获取视频的信息
     *
     * @param videoPath 视频路径
     * @return 返回视频信息：宽、高、旋转角度、时长等
     */
    private int[] getVideoInfo(String videoPath) {
        // VEUtils fills ten ints. The code reads [0] and [1] as the dimensions, [2] as the
        // rotation and [3] as the duration in ms.
        int[] videoInfo = new int[10];
        VEUtils.getVideoFileInfo(videoPath, videoInfo);
        // For 90 or 270 degrees the dimensions are swapped with XOR so the encoder gets the
        // displayed size; for example 1920x1080 rotated 90 becomes 1080x1920.
        if (videoInfo[2] % 180 == 90) {//两个维度反过来
            videoInfo[0] = videoInfo[0] ^ videoInfo[1];
            videoInfo[1] = videoInfo[0] ^ videoInfo[1];
            videoInfo[0] = videoInfo[0] ^ videoInfo[1];
        }
        return videoInfo;
    }

    /**
     * A directory under the app's internal files dir; the effect and music directories sit inside
     * it.
     */
    private static String getShareDir(Context context) {
        return context.getFilesDir() + File.separator + "ttgame" + File.separator + "dy_share";
    }

    /**
     * 视频合成
     */
    private void compileEdit(final ShareEditConfig shareDTO) {
        // Builds a one-clip VEEditor over the input, applies speed, mute, filters and music, then
        // compiles to a timestamped mp4. The listener reports progress, success or the first
        // error.
        VEEditor editor = null;
        try {
            int[] videoInfo = getVideoInfo(shareDTO.inputVideoPath);
            final String compileSavePath = buildOutputPath();
            File outCacheDir = shareDTO.activity.getExternalFilesDir(null);
            // The length checks run before any editor exists, so an early return has nothing to
            // destroy.
            if (videoInfo[3] < 3000) {//如果视频时长<3s
                result.setErrno(VideoEditErrors.ERRNO_VIDEO_TOO_SHORT);
                notifyFailure(result);
                return;
            }
            if (TextUtils.isEmpty(compileSavePath) || outCacheDir == null) {
                result.setErrno(-202);
                notifyFailure(result);
                return;
            }
            // Reset per compile so the first error of this run is reported.
            compileFailed = false;
            final VEEditor veEditor = new VEEditor(outCacheDir.getAbsolutePath());
            editor = veEditor;
            int[] inputVideoStartArray = new int[]{0};
            int[] videoLength = new int[]{-1};
            int[] trimIn = new int[]{-1};
            int[] trimOut = new int[]{-1};
            // For example, a 20 s input gives speed 2 and videoDuration 10000 ms, which then sets
            // the effect count.
            float speed = calcSpeedByDuration(videoInfo[3]);
            float[] speedArray = new float[]{speed};
            ROTATE_DEGREE[] rotate = {ROTATE_DEGREE.ROTATE_NONE};
            String[] paths = new String[]{shareDTO.inputVideoPath};
            //初始化编辑器，一个入参
            veEditor.init(paths, inputVideoStartArray, videoLength,
                    null, null, trimIn, trimOut,
                    speedArray, new float[]{speed}, rotate, VEEditor.VIDEO_RATIO.VIDEO_OUT_RATIO_ORIGINAL);
            //设置入点（输入视頻的入点）、输出视頻的出点(相对于合成视频的时间轴)
            videoDuration = (int) (videoInfo[3] / speed);
            // The in/out range uses the original duration videoInfo[3], not the sped-up length.
            veEditor.setInOut(0, videoInfo[3]);
            //原声静音
            veEditor.setVolume(0, 0, 0);
            //视频编码配置
            boolean isHwEnc = SdkConfigStore.getInstance().getConfig().useHwEncode;
            VEVideoEncodeSettings.Builder encSettingsBuilder = new VEVideoEncodeSettings.Builder(2)
                    .setVideoRes(videoInfo[0], videoInfo[1]).setFps(25).setGopSize(60)
                    .setHwEnc(isHwEnc);
            if (isHwEnc) {
                encSettingsBuilder.setBps(6000000);
            } else {
                encSettingsBuilder.setSWCRF(15);
            }
            VEVideoEncodeSettings encSettings = encSettingsBuilder
                    .build();
            // Filter timings use videoDuration, the length after the speed change.
            addFilterEffects(veEditor, videoDuration, shareDTO);
            String bgMusic = pickRandomMusic(context);
            addBackgroundMusic(veEditor, bgMusic);//添加配乐
            veEditor.compile(compileSavePath, null, encSettings, new VEListener.CompileListener() {
                @Override
                public void onCompileError(int ret, int ext, float process, String msg) {
                    logDebug("onCompileError()ret:" + ret + ",ext:" + ext + ",f" + process + ",msg" + msg);
                    if (!compileFailed) {
                        result.setErrno(VideoEditErrors.ERRNO_COMPILE_FAIL);
                        notifyFailure(result);
                        destroyEditor(veEditor);
                    }
                    //只处理第一次编译失败，destroy 后仍可能收到后续回调
                    compileFailed = true;
                }

                @Override
                public void onCompileDone() {
                    // Success stores the output path in result before finishEditing reads it, and
                    // the editor is destroyed afterward.
                    editingTime = System.currentTimeMillis() - startTime;
                    result.setErrno(0);
                    result.setErrMsg(VideoEditErrors.ERRMSG_SUCCESS);
                    logDebug("onCompileDone()：editingTime:" + editingTime);
                    result.aiEditedVideoPath = compileSavePath;
                    notifyEditingProgress(100);
                    finishEditing(result);
                    destroyEditor(veEditor);
                }

                @Override
                public void onCompileProgress(float p) {
                    logDebug("onCompileProgress:" + p);
                    // The fraction is scaled by 100 and truncated, so 0.426 becomes 42.
                    int progress = (int) (p * 100);
                    notifyEditingProgress(progress);
                }
            });
        } catch (Exception e) {
            // Setup exceptions destroy the editor if one was created (it is null before that) and
            // report ERRNO_INIT_FAIL.
            logDebug("exception:" + Log.getStackTraceString(e));
            destroyEditor(editor);
            result.setErrno(VideoEditErrors.ERRNO_INIT_FAIL);
            notifyFailure(result);
        }
    }

    /**
     * 获取特效目录。
     */
    public static String getEffectDir(Context context) {
        // The directory is created if missing. The result ends with a separator, or is "" when
        // mkdirs fails.
        String path = getShareDir(context) + File.separator + "effects" + File.separator;
        File file = new File(path);
        boolean isPrepare = true;//目录存在，则是准备完成的，如果已经解压到该目录的话
        if (!file.exists()) {
            isPrepare = file.mkdirs();
        }
        return isPrepare ? path : "";
    }

    private void notifyFailure(VideoEditErrors ret) {
        dispatchFailure(ret, true);
    }

    private void logDebug(String msg) {
        // All messages go out under one tag and prefix.
        GameLog.i("LightGameLog", "fun_ve 智能视频编辑", msg);
    }

    private String buildOutputPath() {
        // A millisecond timestamp gives each run its own file name inside the share file path.
        return LGDouYinShareDTO.getShareFilePath() + "ai_edited_video_" + System.currentTimeMillis() + ".mp4";
    }

    private void addBackgroundMusic(VEEditor editor, String music) {
        logDebug("addAudioTrack:" + music);
        // The music track spans from 0 to the file's full duration, and its returned track index
        // gets volume 1.0.
        int musicTime = MediaUtils.getDuration(music);
        int index = editor.addAudioTrack(music, 0, musicTime, true);
        editor.setVolume(index, 1, 1.0f);
    }

    private void addFilterEffects(VEEditor editor, int duration, ShareEditConfig dto) {
        String effectDir = getEffectDir(dto.activity);
        // Worked example for duration 17000: count is 3, giving the ranges 0–5000, 5001–10000 and
        // 10001–17000. The last range stretches because (2+2)*5000 is greater than 17000. For
        // duration 3000 the single range is 0–3000.
        int effectCount = calcSegmentCount(duration);
        String[] effects = pickRandomEffects(effectCount);
        int[] startArray = new int[effectCount];
        int[] endArray = new int[effectCount];
        String[] filter = new String[effectCount];
        for (int i = 0; i < effectCount; i++) {
            startArray[i] = i == 0 ? 0 : 5 * 1000 * i + 1;//第一个特效从头开始，否则留1ms的间隔
            endArray[i] = ((i + 2) * 5 * 1000 > duration) ? duration : (5 * 1000 * (i + 1));//最后一个特效延续到视频末尾，覆盖不足5秒的剩余部分
            filter[i] = effectDir + effects[i];
            logDebug("addFilterEffects(): in time" + startArray[i] + "outTime:" + endArray[i] + ",name:" + effects[i]);
        }
        editor.addFilterEffects(startArray, endArray, filter);
    }

    //滤镜以5秒为一个效果，视频不足5秒时，添加一个滤镜
    private int calcSegmentCount(int duration) {
        // Non-positive durations add no effects; otherwise the count is floor(duration/5000), so
        // 17000 gives 3 and the leftover 2 s joins the last segment.
        if (duration <= 0) return 0;
        if (duration < 5 * 1000) return 1;
        return duration / (5 * 1000);
    }

    /**
     * 获取BGM目录。
     */
    public static String getMusicDir(Context context) {
        // Same rules as getEffectDir, using the music subdirectory.
        String path = getShareDir(context) + File.separator + "music" + File.separator;
        File file = new File(path);
        boolean isPrepare = true;//目录存在，则是准备完成的，如果已经解压到该目录的话
        if (!file.exists()) {
            isPrepare = file.mkdirs();
        }
        return isPrepare ? path : "";
    }

    private void destroyEditor(VEEditor veEditor) {
        try {
            // Null is tolerated and exceptions are only logged, so destroying an editor again on
            // an error path cannot throw.
            if (veEditor != null) veEditor.destroy();
        } catch (Exception e) {
            logDebug("veSDKDestory Exception:" + Log.getStackTraceString(e));
        }
    }

    private void finishEditing(final VideoEditErrors result) {
        // When sharing is configured, the edited video goes to MvEditorManager and the share
        // result's errno and message overwrite the edit result. A successful share is reported
        // without a toast. A failed share deletes the edited file and clears its path before
        // reporting. Otherwise success is reported with a toast.
        if (shareDto == null || shareDto.dyShareAfterEditedVideo) {
            //智能编辑后分享至抖音
            LGDouYinShareDTO lgDouYinShareDTO = new LGDouYinShareDTO();
            lgDouYinShareDTO.activity = shareDto.activity;
            lgDouYinShareDTO.backClassName = shareDto.backClassName;
            lgDouYinShareDTO.dyMicroAppInfo = shareDto.dyMicroAppInfo;
            lgDouYinShareDTO.pathList.add(result.aiEditedVideoPath);
            MvEditorManager.getInstance().shareToDouYin(new SaveAlbumListener() {
                @Override
                public void onSaveAlbum(ArrayList list) {

                }

                @Override
                public void onSuc(ShareErrors shareErrors) {
                    result.stayInDouYin = shareErrors.stayInDouYin;
                    result.setErrno(shareErrors.getErrNo());
                    result.setErrMsg(shareErrors.getErrMsg());
                    dispatchSuccess(result, false);
                }

                @Override
                public void onFail(ShareErrors shareErrors) {
                    result.setErrno(shareErrors.getErrNo());
                    result.setErrMsg(shareErrors.getErrMsg());
                    boolean deleted = FileUtils.deleteFile(result.aiEditedVideoPath);
                    logDebug("handle share fail; delete file:" + deleted + ",aiEditedVideoPath:" + result.aiEditedVideoPath);
                    result.aiEditedVideoPath = null;
                    dispatchFailure(result, false);
                }
            }, lgDouYinShareDTO);
        } else {
            notifySuccess(result);
        }
    }

    private void dispatchSuccess(final VideoEditErrors result, final boolean notifyMsg) {
        // Logs the success event with editingTime and videoDuration on the current thread, then
        // posts the callback and optional toast to mainHandler.
        logDebug("onSuc(), errNo:" + result.getErrNo() + ",errMsg:" + result.getErrMsg());
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("edited_video_time", videoDuration);
        AdEventLogger.onEvent("Light_GAME", "auto_editor_success", null, 0, editingTime, extraMap);
        reportEditResult(1);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuc(result);
                }
                if (notifyMsg) ToastUtils.show(context, result.getErrMsg());
            }
        });
    }

    private void dispatchFailure(final VideoEditErrors result, final boolean notifyMsg) {
        // The failure event carries the errno as its value; the callback and optional toast are
        // posted to mainHandler.
        logDebug("onFail(), errNo:" + result.getErrNo() + ",errMsg:" + result.getErrMsg());
        AdEventLogger.onEvent("Light_GAME", "auto_editor_failed", null, result.getErrNo());
        reportEditResult(0);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFail(result);
                }
                if (notifyMsg) ToastUtils.show(context, result.getErrMsg());
            }
        });
    }

    /**
     * 根据视频时长计算变速倍数
     *
     * @param durationMS 原视频时长
     * @return speed 变速显示
     */
    private float calcSpeedByDuration(int durationMS) {
        float speed;
        // The boundaries are inclusive: 15000 ms keeps speed 1, 30000 gives 2 and 30001 gives 3.
        // Inputs up to 45 s therefore come out at 15 s or less.
        if (durationMS <= 15 * 1000) {//视频0-15s，不用变速
            speed = 1;
        } else if (durationMS <= 30 * 1000) {//视频15s-30s，变速2倍
            speed = 2;
        } else {//视频大于30s，变速3倍
            speed = 3;
        }
        return speed;
    }
}
