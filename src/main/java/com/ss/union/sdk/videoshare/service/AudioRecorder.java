/*
 * Captures mono 16-bit PCM at 44.1 kHz from the first microphone source that initializes, and
 * encodes it to 64 kbit/s LC-AAC for the shared RecordMuxer. initEncoder runs before
 * startRecording, which opens the AudioRecord and starts two threads. One thread reads 1024-byte
 * chunks into the encoder while the state is RECORDING. The other repeatedly drains encoded output
 * into the muxer through BaseRecorder.drainEncoder until the state becomes END. pause and resume
 * only change the shared state that both loops poll, and stopRecord releases the microphone and
 * the encoder.
 */
package com.ss.union.sdk.videoshare.service;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.ByteBuffer;

public class AudioRecorder extends BaseRecorder {
    /**
     * startRecording tries these sources in this order and keeps the first whose AudioRecord
     * reaches STATE_INITIALIZED.
     */
    private static final int[] AUDIO_SOURCES = new int[]{
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION,
    };

    private AudioRecord audioRecord = null;
    public static String TAG = "AutoRecordService";


    AudioRecorder(RecordMuxer muxer) {
        this.muxer = muxer;
        this.bufferInfo = new MediaCodec.BufferInfo();
    }

    void initEncoder() throws Exception {
        MediaCodecInfo audioCodecInfo = findEncoder(MediaFormat.MIMETYPE_AUDIO_AAC);
        // When no AAC encoder is listed, this only logs and returns without throwing, leaving
        // encoder unassigned.
        if (audioCodecInfo == null) {
            Log.e(TAG, "Unable to find an appropriate codec for audio/mp4a-latm");
            return;
        }

        // 44100 Hz and one channel match the AudioRecord settings in startRecording, so the raw
        // PCM read there is queued to the encoder unchanged.
        final MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        // LC-AAC
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        encoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
    }

    protected boolean startRecording() {
        logInfo("start(), audio record, state:" + state);
        final int minBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        int bufferSize = 1024 * 25;
        // The buffer starts at 25 KiB. If the platform minimum is larger, the minimum is rounded
        // up to the next whole KiB and doubled. For example, a minimum of 30000 bytes gives
        // (29+1)*1024*2 = 61440 bytes.
        if (bufferSize < minBufferSize)
            bufferSize = ((minBufferSize / 1024) + 1) * 1024 * 2;

        for (final int source : AUDIO_SOURCES) {
            try {
                audioRecord = new AudioRecord(source, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

                // A constructor that does not throw can still leave the record uninitialized. Both
                // that case and an exception clear the field, so the loop moves on to the next
                // source.
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    audioRecord = null;
                }

            } catch (final Exception e) {
                audioRecord = null;
            }
            if (audioRecord != null) {
                logInfo("recordAudio(), source :" + source);
                break;
            }
        }

        // No source initialized (the microphone is held elsewhere): record without audio.
        if (audioRecord == null) {
            logError("recordAudio() no audio source");
            return false;
        }
        audioRecord.startRecording();

        // Without microphone permission, startRecording can return without recording. Returning
        // false here lets the manager drop the expected track count to 1; stopRecord releases it.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            logError("recordAudio() no permission : state:" + audioRecord.getRecordingState());
            return false;
        }

        // RECORDING is set before the threads start, because the read loop reads only in that
        // state and drainEncoder returns at once otherwise.
        setState(ScreenRecordManager.RecordState.RECORDING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                recordLoop();
            }
        }, "tt_ss_record_audio").start();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Each drainEncoder call returns as soon as the state leaves RECORDING. While
                // paused, this loop keeps calling it until stopRecord sets END.
                while (state != ScreenRecordManager.RecordState.END) {
                    drainEncoder();
                }
            }
        }, "tt_ss_audio_muxer").start();
        return true;
    }

    public void pause() {
        logInfo("pause(), audio record, state:" + state);
        // The AudioRecord itself keeps capturing while paused. Only the shared state changes,
        // which makes recordLoop stop reading and drainEncoder stop writing.
        if (audioRecord == null || audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            return;
        }
        setState(ScreenRecordManager.RecordState.PUASED);
    }

    void stopRecord() {
        logInfo("stopRecord(), audio record, state:" + state);
        // Also when paused or never recording: the AudioRecord holds the microphone until released.
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
        }
        setState(ScreenRecordManager.RecordState.END);

        if (encoder != null) {
            try {
                encoder.stop();
                encoder.release();
                encoder = null;
            } catch (Exception e) {
                Log.e(TAG, "failed releasing MediaCodec", e);
            }
        }
        bufferInfo = null;
    }

    public void resume(long pausedTime) {
        logInfo("resume(), audio record, state:" + state);
        if (audioRecord == null || audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            return;
        }
        // pausedTime is the manager's running total of paused microseconds. drainEncoder subtracts
        // it from every output timestamp.
        pausedDuration = pausedTime;
        setState(ScreenRecordManager.RecordState.RECORDING);
    }

    private void recordLoop() {
        // Runs on the tt_ss_record_audio thread at urgent-audio priority. The outer loop keeps the
        // thread alive while paused, and the inner loop reads only while RECORDING.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        try {
            final ByteBuffer buf = ByteBuffer.allocateDirect(1024);
            int readBytes;
            while (state != ScreenRecordManager.RecordState.END) {
                while (state == ScreenRecordManager.RecordState.RECORDING) {
                    // read audio data
                    buf.clear();
                    readBytes = audioRecord.read(buf, 1024);
                    if (readBytes > 0) {
                        // set audio data to encoder
                        buf.position(readBytes);
                        // Setting the position to the byte count and then flipping leaves exactly
                        // readBytes bytes, from offset 0, for the copy into the encoder input
                        // buffer.
                        buf.flip();
                        encodeBuffer(buf, readBytes, System.currentTimeMillis() * 1000);
                    }
                }
            }
        } catch (final Exception e) {
            logError("recordAudio() Exception:" + Log.getStackTraceString(e));
        }
    }


    /**
     * Waits up to 10 ms per attempt for an input buffer and retries while still recording. A size
     * of zero or less queues an end-of-stream flag instead of data. The timestamp passed here is
     * wall-clock microseconds; drainEncoder later replaces it on output.
     */
    protected void encodeBuffer(ByteBuffer buf, int size, long presentationTimeUs) {
        if (!isRecording())
            return;
        final ByteBuffer[] inputBuffers = encoder.getInputBuffers();
        while (isRecording()) {
            int inputBufferIndex = encoder.dequeueInputBuffer(10000);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                if (buf != null) {
                    inputBuffer.put(buf);
                }

                if (size <= 0) {
                    encoder.queueInputBuffer(inputBufferIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    break;
                } else {
                    encoder.queueInputBuffer(inputBufferIndex, 0, size, presentationTimeUs, 0);
                    break;
                }
            } else if (inputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                logInfo("encode() INFO_TRY_AGAIN_LATER");
            }
        }
    }

    /**
     * Walks every codec the device lists and returns the first encoder whose supported MIME types
     * match case-insensitively, or null when none does.
     */
    private static MediaCodecInfo findEncoder(final String mimeType) {
        final int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            final String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                logInfo("supportedType:" + codecInfo.getName() + ",MIME=" + type);
                if (type.equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }
}
