/*
 * Coordinates a screen recording. start builds one RecordMuxer for a fixed output file, starts an
 * AudioRecorder when RECORD_AUDIO is granted plus the ScreenRecorder, and arms a timeout. pause
 * and resume forward to both recorders, sum the paused time in microseconds so timestamps stay
 * continuous, and shrink the remaining time budget. stop ends both recorders before releasing the
 * muxer. setMediaProjection must be called before start, because the screen recorder uses the
 * projection while starting.
 */
package com.ss.union.sdk.videoshare.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.gamecommon.util.ForegroundChecker;
import com.ss.union.sdk.videoshare.error.ScreenRecordErrors;

import lightgame.common.sdk.core.videoedit.SdkMode;
import app.videoedit.media.MediaUtils;

public class ScreenRecordManager {

    private String outputPath;
    private ScreenRecorder screenRecorder;
    private AudioRecorder audioRecorder;
    private RecordCallback callback;

    private RecordMuxer muxer;
    private Context context;
    private Handler timeoutHandler;

    /**
     * Remaining recording budget in milliseconds. setup replaces it, and each pause reduces it by
     * the time recorded since the last start or resume.
     */
    private long maxDurationMs = 3 * 60 * 1000;
    /**
     * The timing fields use different units. pauseTimeUs is the wall-clock start of the current
     * pause in µs, resumeTimeMs is the last start or resume in ms, and pausedTotalUs is the sum of
     * all pauses in µs.
     */
    private long pauseTimeUs;
    private long resumeTimeMs;
    private long pausedTotalUs;
    private RecordState state = RecordState.END;

    public static String newVideoFilePath() {
        // Unlike buildRecordFilePath, this name carries a millisecond timestamp, so each call
        // yields a new file name.
        return MediaUtils.getRecordDir() + "screen_record_video_" + System.currentTimeMillis() + ".mp4";
    }

    public enum RecordState {
        RECORDING,
        PUASED,
        END
        ;
    }

    public interface RecordCallback {
        void onSetupFailed();

        void onError(int code);
    }

    public ScreenRecordManager(Context context, RecordCallback callback) {
        this.context = context;
        this.callback = callback;
        screenRecorder = new ScreenRecorder(this.context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setup() {
        // The handler is bound to the calling thread's Looper, so start needs a thread that has
        // one. Message 2 is the timeout.
        timeoutHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 2) {
                    handleTimeout();
                }
            }
        };
        try {
            maxDurationMs = getMaxDurationMs();
            outputPath = buildRecordFilePath();
            // A file left at the fixed path by an earlier recording is deleted before the muxer
            // opens it.
            if (FileUtils.exists(outputPath)) {
                FileUtils.delete(outputPath);
            }
            muxer = new RecordMuxer(outputPath);
            if (ForegroundChecker.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
                audioRecorder = new AudioRecorder(muxer);
                BaseRecorder.logInfo("has RECORD_AUDIO permission");
            }
            startRecorders();

        } catch (Exception e) {
            // Failures during setup are reported through onSetupFailed, not onError.
            cleanupAfterError();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startRecorders() throws Exception {
        // The expected track count is set before either encoder starts, since the first track to
        // report its format is compared against it.
        if (audioRecorder == null) {
            muxer.setExpectedTracks(1);
        } else {
            muxer.setExpectedTracks(2);
        }
        if (audioRecorder != null) {
            audioRecorder.initEncoder();
            if (!audioRecorder.startRecording()) {
                // If the microphone cannot record, the video track alone then starts the muxer.
                muxer.setExpectedTracks(1);
            }
        }
        screenRecorder.setMuxer(muxer);
        screenRecorder.setOutputPath(outputPath);
        // configureEncoder must come before startRecording, which creates the input surface from
        // the configured encoder.
        screenRecorder.configureEncoder();
        screenRecorder.startRecording();
    }

    private void handleTimeout() {
        BaseRecorder.logInfo("handleTimeOut()");
        // Only reports the error through the callback. The recording itself is not stopped here.
        callback.onError(ScreenRecordErrors.ERRNO_RECORD_WHOLE_TIME_TOO_LONG);
    }

    private void cleanupAfterError() {
        if (callback != null) {
            callback.onSetupFailed();
        }
        // Setup may have got as far as starting the audio recorder or configuring the encoder.
        if (audioRecorder != null) {
            audioRecorder.stopRecord();
        }
        // stopRecording checks the encoder and virtual display for null, so it also runs when
        // setup failed before they were created.
        screenRecorder.stopRecording();
        release();
    }

    private static String buildRecordFilePath() {
        final String rootDir = MediaUtils.getRecordDir();
        if (TextUtils.isEmpty(rootDir)) {
            BaseRecorder.logInfo("geneRecordFilePath() rootDir empty");
        }
        // The name is fixed, so each recording replaces the previous file. With an empty record
        // directory, the path is just the bare file name.
        return rootDir + "screen_record_video" + ".mp4";
    }

    private long getMaxDurationMs() {
        // The limit is 3 minutes in LIGHT mode and 45 minutes otherwise.
        if (SdkMode.current == SdkMode.Mode.LIGHT) {
            return 3 * 60 * 1000;
        }
        return 45 * 60 * 1000;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public RecordState getState() {
        return state;
    }

    public void pause() {
        BaseRecorder.logInfo("pause:" + state);
        if (state != RecordState.RECORDING) {
            return;
        }
        pauseTimeUs = System.currentTimeMillis() * 1000;
        state = RecordState.PUASED;
        timeoutHandler.removeMessages(2);
        // For example, a 180000 ms budget after 60 s of recording leaves 120000 ms, and resume
        // re-arms the timeout with that.
        maxDurationMs -= (System.currentTimeMillis() - resumeTimeMs);
        BaseRecorder.logInfo("pause: pauseTimePoint:" + pauseTimeUs);
        screenRecorder.pause();
        if (audioRecorder != null) {
            audioRecorder.pause();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public synchronized void release() {
        try {
            state = RecordState.END;
            pauseTimeUs = 0;
            // When muxer is already null it is skipped, so repeated calls only reset the state and
            // clear the timeout.
            timeoutHandler.removeCallbacksAndMessages(null);
            if (muxer != null) {
                muxer.release();
                muxer = null;
            }
        } catch (Exception e) {
            BaseRecorder.logInfo("release() Exception:" + Log.getStackTraceString(e));
        }
    }

    public void resume() {
        BaseRecorder.logInfo("resume:" + state);
        if (state != RecordState.PUASED) {
            return;
        }
        state = RecordState.RECORDING;
        // For example, a 2 s pause adds 2,000,000 µs. Both recorders receive the cumulative total,
        // not just this pause.
        pausedTotalUs += (System.currentTimeMillis() * 1000 - pauseTimeUs);
        resumeTimeMs = System.currentTimeMillis();
        timeoutHandler.sendEmptyMessageDelayed(2, maxDurationMs);
        screenRecorder.resume(pausedTotalUs);
        if (audioRecorder != null) {
            audioRecorder.resume(pausedTotalUs);
        }
        BaseRecorder.logInfo("resume:paused All Time: " + pausedTotalUs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void start() {
        BaseRecorder.logInfo("start");
        this.setup();
        if (muxer == null) return;//准备失败时已结束并回调 onSetupFailed，不再计时
        state = RecordState.RECORDING;
        resumeTimeMs = System.currentTimeMillis();
        pausedTotalUs = 0;
        timeoutHandler.sendEmptyMessageDelayed(2, maxDurationMs);
    }

    public void stop() {
        BaseRecorder.logInfo("stop:" + state);
        if (this.state == RecordState.END) {
            return;
        }
        // Repeated calls are ignored. The muxer is released only after both recorders have been
        // set to END.
        this.state = RecordState.END;
        if (audioRecorder != null) {
            audioRecorder.stopRecord();
        }
        screenRecorder.stopRecording();
        release();
    }

    public void setMediaProjection(MediaProjection mp) {
        screenRecorder.setMediaProjection(mp);
    }

    public static String getRecordFilePath() {
        return buildRecordFilePath();
    }
}
