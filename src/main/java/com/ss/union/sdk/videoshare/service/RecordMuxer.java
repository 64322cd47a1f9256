/*
 * Wraps one MediaMuxer writing an MP4 file and starts it only after a set number of tracks are
 * ready, so audio and video encoders on separate threads can share it. Each method that touches
 * the muxer is synchronized on this object. Samples written before the start are dropped.
 */
package com.ss.union.sdk.videoshare.service;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class RecordMuxer {

    private MediaMuxer muxer;
    private boolean muxerStarted;

    /**
     * The manager sets this to 1 or 2 before any encoder reports its format, and startIfReady
     * compares its call count against it.
     */
    private int expectedTracks = 0;
    private int startedTracks = 0;

    RecordMuxer(String outputFile) {
        try {
            muxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
            // Without a muxer nothing can be recorded: setup fails and reports it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Not synchronized. Waiters in drainEncoder re-read it every 100 ms.
     */
    public boolean isMuxerStarted() {
        return muxerStarted;
    }

    public synchronized boolean startIfReady() {
        BaseRecorder.logInfo("MediaMuxer start");
        // Each call counts one ready track. With two expected, the first call returns false and
        // the second starts the muxer and returns true.
        startedTracks++;
        if (startedTracks < expectedTracks) {
            return false;
        }
        muxer.start();
        muxerStarted = true;
        BaseRecorder.logInfo("MediaMuxer start --done");
        return true;
    }

    synchronized void release() {
        // MediaMuxer.stop throws if the muxer was never started, hence the guard. A muxer that
        // never started is still released, which closes its output file.
        if (muxerStarted) {
            muxer.stop();
            muxer.release();
            muxerStarted = false;
        } else {
            muxer.release();
        }
    }

    synchronized void setExpectedTracks(int count) {
        expectedTracks = count;
    }

    synchronized int addTrack(MediaFormat format) {
        int trackIx = muxer.addTrack(format);
        BaseRecorder.logInfo("addTrack:trackNum=,trackIx=" + trackIx + ",format=" + format);
        return trackIx;
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo buf) {
        if (muxerStarted) {
            muxer.writeSampleData(track, data, buf);
        }
    }
}
