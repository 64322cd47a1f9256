// Stand-in for the video editing SDK's editor: it plays clips on a clock (no picture), reporting 4116 when the first
// frame would render and 4098 at the end, and its compile writes the output file as the bytes of all the clips it was
// given, one after another, reporting progress and completion on a worker thread.
package com.ss.android.vesdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;

import com.ss.android.ttve.model.MVInfoBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VEEditor {
    private static final String TAG = "VEEditor";

    public enum VEState {
        IDLE, PREPARED, STARTED, SEEKING, PAUSED, COMPLETED
    }

    public enum VIDEO_RATIO {
        VIDEO_OUT_RATIO_ORIGINAL
    }

    private final String workDir;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String[] clips;
    private int duration;
    private int playedMs;
    private long playStartMs;
    private int audioTracks;
    private volatile VEState state = VEState.IDLE;
    private VEInfoListener infoListener;
    private final MVInfoBean mvInfo = new MVInfoBean();

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            playedMs = duration;
            state = VEState.COMPLETED;
            notifyInfo(4098);
        }
    };

    public VEEditor(String workDir) {
        this.workDir = workDir;
    }

    public VEEditor(String workDir, SurfaceView surfaceView) {
        this(workDir);
    }

    public int init(String[] paths, int[] starts, int[] lengths, String[] audioPaths, String[] effects, int[] trimIn,
                    int[] trimOut, float[] speeds, float[] audioSpeeds, ROTATE_DEGREE[] rotates, VIDEO_RATIO ratio) {
        int ret = loadClips(paths);
        float speed = speeds != null && speeds.length > 0 && speeds[0] > 0 ? speeds[0] : 1f;
        duration = (int) (duration / speed);
        return ret;
    }

    public int initMV(String resDir, String[] paths, String[] keys) {
        if (resDir == null || !new File(resDir).exists()) {
            return -1;
        }
        return loadClips(paths);
    }

    private int loadClips(String[] paths) {
        if (paths == null || paths.length == 0) {
            return -1;
        }
        duration = 0;
        for (String path : paths) {
            int[] info = new int[10];
            if (VEUtils.isCanImport(path) != 0) {
                return -1;
            }
            VEUtils.getVideoFileInfo(path, info);
            if (duration == 0) {
                mvInfo.width = info[0] > 0 ? info[0] : 720;
                mvInfo.height = info[1] > 0 ? info[1] : 1280;
                mvInfo.fps = 30;
            }
            duration += info[3];
        }
        clips = paths;
        state = VEState.IDLE;
        return 0;
    }

    public MVInfoBean getMVInfo() {
        return mvInfo;
    }

    public void setInOut(int in, int out) {
        Log.i(TAG, "setInOut " + in + "-" + out);
    }

    public void setVolume(int track, int type, float volume) {
        Log.i(TAG, "setVolume track:" + track + ",type:" + type + ",volume:" + volume);
    }

    public int addAudioTrack(String path, int start, int end, boolean loop) {
        Log.i(TAG, "addAudioTrack " + path);
        return ++audioTracks;
    }

    public void addFilterEffects(int[] starts, int[] ends, String[] filters) {
        Log.i(TAG, "addFilterEffects count:" + (filters == null ? 0 : filters.length));
    }

    public void setOnInfoListener(VEInfoListener listener) {
        infoListener = listener;
    }

    private void notifyInfo(int what) {
        if (infoListener != null) {
            infoListener.onCallback(what, 0, 0, null);
        }
    }

    public int prepare() {
        if (clips == null) {
            return -1;
        }
        playedMs = 0;
        state = VEState.PREPARED;
        return 0;
    }

    public int play() {
        if (clips == null) {
            return -1;
        }
        if (state == VEState.COMPLETED) {
            playedMs = 0;
        }
        state = VEState.STARTED;
        playStartMs = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyInfo(4116);
            }
        });
        handler.postDelayed(endRunnable, Math.max(0, duration - playedMs));
        return 0;
    }

    public void pause() {
        if (state == VEState.STARTED) {
            playedMs = getCurPosition();
            handler.removeCallbacks(endRunnable);
            state = VEState.PAUSED;
        }
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        playedMs = 0;
        if (clips != null) {
            state = VEState.PREPARED;
        }
    }

    public void destroy() {
        stop();
        clips = null;
        state = VEState.IDLE;
    }

    public VEState getState() {
        return state;
    }

    public int getDuration() {
        return duration;
    }

    public int getCurPosition() {
        if (state == VEState.STARTED) {
            return (int) Math.min(duration, playedMs + SystemClock.uptimeMillis() - playStartMs);
        }
        return playedMs;
    }

    public void compile(final String outPath, String watermarkPath, VEVideoEncodeSettings settings,
                        final VEListener.CompileListener listener) {
        final String[] inputs = clips;
        Log.i(TAG, "compile to " + outPath + " in " + workDir);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (inputs == null) {
                    listener.onCompileError(-1, 0, 0, "no input clips");
                    return;
                }
                float progress = 0;
                InputStream in = null;
                OutputStream out = null;
                try {
                    File target = new File(outPath);
                    if (target.getParentFile() != null) {
                        target.getParentFile().mkdirs();
                    }
                    out = new FileOutputStream(target);
                    long total = 1;
                    for (String input : inputs) {
                        total += new File(input).length();
                    }
                    long done = 0;
                    byte[] buffer = new byte[64 * 1024];
                    for (String input : inputs) {
                        in = new FileInputStream(input);
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            done += n;
                            progress = (float) done / total;
                            listener.onCompileProgress(progress);
                        }
                        in.close();
                        in = null;
                    }
                    out.close();
                    out = null;
                    listener.onCompileDone();
                } catch (Exception e) {
                    listener.onCompileError(-2, 0, progress, e.getMessage());
                } finally {
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }, "ve_compile").start();
    }
}
