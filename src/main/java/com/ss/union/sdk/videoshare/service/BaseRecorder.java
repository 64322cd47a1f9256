/*
 * Shared base for the audio and screen recorders. It holds the encoder, the muxer, the recording
 * state and the paused-time offset, and it moves encoded output from a MediaCodec into the
 * RecordMuxer. drainEncoder loops while the state is RECORDING and registers its track when the
 * encoder reports its output format. It then waits until the muxer has started and writes each
 * output buffer through writeOutput. The state is volatile and changed through the synchronized
 * setState, so loops on other threads see pauses and stops.
 */
package com.ss.union.sdk.videoshare.service;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import app.log.GameLog;

import java.nio.ByteBuffer;

public class BaseRecorder {
    RecordMuxer muxer;
    MediaCodec encoder;
    /**
     * Starts at END, so isRecording is false until a subclass sets RECORDING.
     */
    volatile ScreenRecordManager.RecordState state = ScreenRecordManager.RecordState.END;
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    String outputPath;
    long pausedDuration;
    /**
     * Assigned when the encoder reports its output format, and -1 until then.
     */
    private int trackIndex = -1;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void writeOutput(MediaCodec.BufferInfo bufferInfo, int bufferIndex) {
        if (!isRecording()) {
            return;
        }
        logDebug("state:" + state + "bufferInfo size :" + bufferInfo.size + ",presentationTimeUs:" + bufferInfo.presentationTimeUs + ",offset" + bufferInfo.offset + ",pausingAllTime:" + pausedDuration + ",:" + Thread.currentThread().getName());
        ByteBuffer buff = encoder.getOutputBuffer(bufferIndex);
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // The codec config data was pulled out and fed to the muxer when we got
            // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
            bufferInfo.size = 0;
        }
        if (bufferInfo.size != 0 && buff != null) {
            // Narrowing the buffer to offset through offset+size makes the muxer read only this
            // one sample.
            buff.position(bufferInfo.offset);
            buff.limit(bufferInfo.offset + bufferInfo.size);
            // write encoded data to muxer
            muxer.writeSampleData(trackIndex, buff, bufferInfo);
        }
    }

    protected static void logDebug(String msg) {
        GameLog.wTag("LightGameLog", "fun_screen_record 屏幕录制", msg);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    void drainEncoder() {
        try {
            while (isRecording() && encoder != null) {
                int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 10000);
                // The muxer timestamp is replaced by the current wall-clock microseconds minus the
                // total paused time. After a 5 s pause, samples therefore continue about 5,000,000
                // µs earlier than wall time, right after the last pre-pause sample instead of
                // jumping ahead.
                bufferInfo.presentationTimeUs = System.currentTimeMillis() * 1000 - pausedDuration;
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // No output arrived within 10 ms, so the loop sleeps another 10 ms before
                    // polling again.
                    Thread.sleep(10);
                    logInfo("mux2Video INFO_TRY_AGAIN_LATER Thread.sleep");
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only happen once.
                    if (muxer.isMuxerStarted()) {
                        throw new IllegalStateException("game sdk error : INFO_OUTPUT_FORMAT_CHANGED");
                    }
                    final MediaFormat format = encoder.getOutputFormat();
                    // Each recorder adds its own track. startIfReady counts the track and starts
                    // the muxer once the expected number of tracks has been added.
                    trackIndex = muxer.addTrack(format);

                    if (!muxer.startIfReady()) {
                        // wait until the other track has started the muxer
                        synchronized (muxer) {
                            while (!muxer.isMuxerStarted() && state != ScreenRecordManager.RecordState.END) {
                                try {
                                    // startIfReady never notifies, so this wait wakes every 100 ms
                                    // to check again. A stop ends the wait for a track that never comes.
                                    muxer.wait(100);
                                } catch (final InterruptedException e) {
                                    break;
                                }
                            }
                        }
                    }
                } else if (encoderStatus >= 0) {
                    // A buffer arriving before the muxer has started throws. That exception, like
                    // any other here, is caught at the bottom and ends this drain pass.
                    if (!muxer.isMuxerStarted()) {
                        throw new IllegalStateException("game sdk error: MediaMuxer start error");
                    }
                    writeOutput(bufferInfo, encoderStatus);
                    if (encoder != null) {
                        encoder.releaseOutputBuffer(encoderStatus, false);
                    }
                }
            }
        } catch (Exception e) {
            logError("mux2Video() Exception" + Log.getStackTraceString(e));
        }
    }

    /**
     * Synchronized together with setState. It logs on every check, including each iteration of the
     * drain loop.
     */
    synchronized boolean isRecording() {
        boolean isRecording = (state == ScreenRecordManager.RecordState.RECORDING);
        logInfo("is recording:" + isRecording);
        return isRecording;
    }

    synchronized void setState(ScreenRecordManager.RecordState newState) {
        state = newState;
    }

    protected static void logInfo(String msg) {
        GameLog.i("LightGameLog", "fun_screen_record 屏幕录制", msg);
    }

    protected static void logError(String msg) {
        GameLog.e("LightGameLog", "fun_screen_record 屏幕录制", msg);
    }

}
