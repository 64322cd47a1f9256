/*
 * Records the screen into an H.264 encoder through a virtual display that mirrors onto the
 * encoder's input surface. The output is drained into the shared muxer on a dedicated
 * HandlerThread. The manager calls setMuxer, setOutputPath, configureEncoder and then
 * startRecording, with a MediaProjection already set. pause changes the state so the running drain
 * loop exits, and resume posts a new drain. stopRecording quits the thread and releases the
 * encoder and the virtual display.
 */
package com.ss.union.sdk.videoshare.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

@TargetApi(Build.VERSION_CODES.KITKAT)
class ScreenRecorder extends BaseRecorder {

    private HandlerThread handlerThread;
    private Handler handler;

    private VirtualDisplay virtualDisplay;
    private Context context;
    private MediaProjection mediaProjection;//录屏

    /**
     * These are landscape defaults. configureEncoder swaps them to 720x1280 in portrait.
     */
    private int width = 1280;//视频宽度
    private int height = 720;//视频高度

    ScreenRecorder(Context context) {
        this.context = context;
        this.startHandlerThread();
    }

    private void startHandlerThread() {
        handlerThread = new HandlerThread("tt_game_record_service_handler_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                // Message 1 runs one drainEncoder pass, which loops until the state leaves
                // RECORDING.
                if (msg.what == 1) {
                    drainEncoder();
                }
            }
        };
    }

    void setMuxer(RecordMuxer muxer) {
        this.muxer = muxer;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void startRecording() {
        logInfo("start(), screen record");
        // RECORDING is set before the drain is posted, or drainEncoder would return at once.
        setState(ScreenRecordManager.RecordState.RECORDING);
        Surface surface = encoder.createInputSurface();
        // Uses density 1 with AUTO_MIRROR, and no callback or handler. Frames shown on the display
        // go straight into the encoder's input surface.
        virtualDisplay = mediaProjection.createVirtualDisplay("tt_game_screen", width, height, 1, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
        encoder.start();
        handler.sendEmptyMessage(1);
    }

    void pause() {
        logInfo("pause(), screen record, state:" + state);
        setState(ScreenRecordManager.RecordState.PUASED);
    }

    synchronized void stopRecording() {
        logInfo("stop(), screen record, state:" + state);
        setState(ScreenRecordManager.RecordState.END);
        // Pending drain messages are dropped and the looper quits. A drain pass already running
        // exits when it next sees the END state.
        handler.removeCallbacksAndMessages(null);
        if (handlerThread != null) {
            handlerThread.quit();
        }
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }

        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }


    void setOutputPath(String path) {
        outputPath = path;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void configureEncoder() throws Exception {
        int currentOrientation = context.getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            width = 720;
            height = 1280;
        }
        final MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // 12 * 1024 * 1024 = 12,582,912 bit/s at 30 fps, with a key frame every 2 seconds. The
        // surface colour format means input arrives only through createInputSurface.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 12 * 1024 * 1024);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    void setMediaProjection(MediaProjection mp) {
        mediaProjection = mp;
    }

    void resume(long pausedTime) {

        logInfo("resume(), screen record, state:" + state);
        setState(ScreenRecordManager.RecordState.RECORDING);
        // pausedTime is the manager's cumulative pause total in microseconds, which drainEncoder
        // subtracts from timestamps.
        pausedDuration = pausedTime;
        handler.sendEmptyMessage(1);
    }

}
