/*
 * Exercises GameSdk screen recording on the game activity, with the test playing the parts of the
 * system and the host. setUp initialises the SDK and builds AppActivity, then fakes a device with
 * mounted storage, free space, storage permission and an AVC encoder. Tests that need the
 * microphone also grant RECORD_AUDIO and add an AAC encoder. operate sends one operation and idles
 * the main looper so its result lands in heard; answerCapture answers the capture intent and runs
 * the service that the host was asked to start. Assertions read the newest result, the output
 * file, the service lifecycle, timeouts on the looper's virtual clock, and threads left behind.
 */
package app.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioRecord;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PermissionEnforcer;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.AppConfig;
import com.ss.union.sdk.videoshare.callback.ShareListener;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.error.ScreenRecordErrors;
import com.ss.union.sdk.videoshare.service.RecordMediaProjectService;
import com.ss.union.sdk.videoshare.service.ScreenRecordManager;
import com.ss.union.server.SdkServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Screen recording from the game activity through GameSdk. Robolectric has no media projection service and no
 * ShadowMediaProjectionManager: the test answers the capture dialog as the system would (RESULT_OK with the system's
 * projection token, played by {@link HostProjection}) and starts the service the way the host starts it. The encoders,
 * microphone and muxer are Robolectric's MediaCodec/AudioRecord/MediaMuxer shadows (encoders that copy their input):
 * the host's virtual display draws no frames into the AVC encoder's surface, so the video track gets its format but no
 * samples, and the file holds the shadow muxer's copy of the audio samples, not a playable MP4.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderTest {
    /**
     * One minute in milliseconds, used to advance the looper's clock.
     */
    private static final long MIN = 60 * 1000;
    private Application app;
    private ActivityController<AppActivity> controller;
    private Activity game;
    /**
     * Every result from onFail and onSuc, in arrival order. JUnit makes a new instance per test,
     * so each test starts with an empty list.
     */
    private final List<ScreenRecordErrors> heard = new ArrayList<>();
    private final ShareListener listener = new ShareListener() {
        @Override
        public void onFail(ScreenRecordErrors result) {
            heard.add(result);
        }

        @Override
        public void onSuc(ScreenRecordErrors result) {
            heard.add(result);
        }
    };

    /**
     * Runs once for the class, before any setUp calls GameSdk.init.
     */
    @BeforeClass
    public static void server() {
        SdkServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The SDK is initialised before AppActivity is built, so the activity starts against a
        // configured SDK.
        GameSdk.init(app, new AppConfig.Builder().appID("2WTPCV038LqlSFQqr9bnVjavbW+dmjnX2d8BMrk14mueUeQWm2snIRVSsMIdCviymCjEBcAipbrrJhAtyUwhCnXjb6eyDvD+etTlI07HbJkBO8dGmcjyGN2vjoOtMEWGnXmNQ2fWkhV=")
                .loginMode(1).mChannel("jrtt").showFailToast(false).appName("贪吃蛇派对").debug(false).build());
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        game = controller.get();
        // The device: mounted storage with 1 GiB free, storage permission granted, an AVC encoder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are the total, free and available block counts; with ShadowStatFs's
        // 4096-byte blocks, 262144 blocks is 1 GiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addEncoder(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720));
    }

    /**
     * Registers an encoder for the format's MIME type in both the codec list, where capability
     * lookups find it, and ShadowMediaCodec, where creating it succeeds. The codec uses 1024-byte
     * input and output buffers and copies each input to its output.
     */
    private static void addEncoder(MediaFormat format) {
        String mime = format.getString(MediaFormat.KEY_MIME);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setIsEncoder(true).setMediaFormat(format);
        // Video encoders advertise COLOR_FormatSurface, the input mode for a surface-fed encoder;
        // audio encoders get no colour formats.
        if (mime.startsWith("video/")) {
            caps.setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface});
        }
        // The codec is named after its MIME type, for example "host.video/avc".
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host." + mime).setIsEncoder(true)
                .setCapabilities(caps.build()).build());
        ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(1024, 1024, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                out.put(in);
            }
        }));
    }

    /**
     * Idling after the call lets results posted to the main thread reach heard before the caller
     * asserts.
     */
    private void operate(LGScreenRecordOperate op) {
        GameSdk.screenRecordOperate(game, op, listener);
        ShadowLooper.idleMainLooper();
    }

    /** Answers the capture dialog the recorder asked for, then runs the service the host was asked to start. */
    private RecordMediaProjectService answerCapture(int resultCode, Intent data) {
        // The recorder must have asked for a result from the projection manager's capture screen;
        // the component check confirms that target.
        Intent capture = shadowOf(game).getNextStartedActivityForResult().intent;
        MediaProjectionManager mpm = (MediaProjectionManager) app.getSystemService(Application.MEDIA_PROJECTION_SERVICE);
        assertEquals(mpm.createScreenCaptureIntent().getComponent(), capture.getComponent());
        shadowOf(game).receiveResult(capture, resultCode, data);
        ShadowLooper.idleMainLooper();
        // No started service means the capture led to no recording, and null tells the caller so.
        Intent service = shadowOf(app).getNextStartedService();
        if (service == null) {
            return null;
        }
        // create and then startCommand with flags 0 and start id 1 follow the order the system
        // uses to run a started service.
        RecordMediaProjectService s = Robolectric.buildService(RecordMediaProjectService.class, service).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        return s;
    }

    /**
     * Result data for an accepted capture, carrying HostProjection as a binder under the extra the
     * projection manager reads.
     */
    private Intent granted() {
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new HostProjection());
        return new Intent().putExtras(extras);
    }

    /**
     * Reads the newest result; it fails with an index error if nothing has been heard yet.
     */
    private ScreenRecordErrors last() {
        return heard.get(heard.size() - 1);
    }

    @Test
    public void startPauseResumeStopEndsWithTheRecordedFile() throws Exception {
        // With the microphone granted and an AAC encoder, the audio track joins the video in the muxer.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        addEncoder(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1));
        operate(LGScreenRecordOperate.START);
        RecordMediaProjectService service = answerCapture(Activity.RESULT_OK, granted());
        // The running service must hold a foreground notification, and its manifest entry must
        // declare the media-projection service type.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, app.getPackageManager()
                .getServiceInfo(new ComponentName(app, RecordMediaProjectService.class), 0).getForegroundServiceType());
        assertEquals("录屏已开始", last().getErrMsg());
        operate(LGScreenRecordOperate.PAUSE);
        assertEquals("录屏已暂停", last().getErrMsg());
        operate(LGScreenRecordOperate.RESUME);
        assertEquals("录屏已恢复", last().getErrMsg());
        // Five seconds of looper time move the recording past the 3 s minimum that a stop
        // enforces.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The encoders drain into the muxer on their own threads: wait (bounded) for samples in the file.
        File file = new File(ScreenRecordManager.getRecordFilePath());
        // The file is written off the main thread, so the wait uses real time: at most 200 × 10 ms
        // = 2 s.
        for (int i = 0; i < 200 && file.length() == 0; i++) {
            Thread.sleep(10);
        }
        assertTrue(file.length() > 0);
        operate(LGScreenRecordOperate.STOP);

        // Four results: started, paused, resumed, and the stop's success.
        assertEquals(4, heard.size());
        assertEquals(0, last().getErrNo());
        assertEquals(ScreenRecordManager.getRecordFilePath(), last().recordFilePath);
        assertTrue(last().recordFilePath.endsWith("/DCIM/ttgame/screen_record_video.mp4"));
        // Stopping the recording also stopped the service.
        assertEquals(RecordMediaProjectService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Had the process died, the system would restart the sticky service with no intent: it stops itself.
        RecordMediaProjectService restarted = Robolectric.buildService(RecordMediaProjectService.class).create().get();
        // A null intent with START_FLAG_RETRY is how the system restarts a sticky service.
        restarted.onStartCommand(null, Service.START_FLAG_RETRY, 2);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void stopWhilePausedReleasesTheMicrophone() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        addEncoder(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1));
        // The microphone's recorder, seen when the recording reads from it.
        final List<AudioRecord> mics = new CopyOnWriteArrayList<>();
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
                if (!mics.contains(record)) {
                    mics.add(record);
                }
                // A source that overrides nothing, so the interface's default behaviour supplies
                // the reads.
                return new ShadowAudioRecord.AudioRecordSource() {
                };
            }
        });
        try {
            operate(LGScreenRecordOperate.START);
            answerCapture(Activity.RESULT_OK, granted());
            // Waits up to 2 s of real time for the recording to open the microphone.
            for (int i = 0; i < 200 && mics.isEmpty(); i++) {
                Thread.sleep(10);
            }
            operate(LGScreenRecordOperate.PAUSE);
            // Five seconds of looper time pass the 3 s minimum, so the stop that follows succeeds
            // rather than reporting too short.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            operate(LGScreenRecordOperate.STOP);
            assertEquals(0, last().getErrNo());
            assertTrue(!mics.isEmpty());
            // Every recorder seen must be stopped and released; a released AudioRecord reports
            // STATE_UNINITIALIZED.
            for (AudioRecord mic : mics) {
                assertEquals(AudioRecord.RECORDSTATE_STOPPED, mic.getRecordingState());
                assertEquals(AudioRecord.STATE_UNINITIALIZED, mic.getState());
            }
        } finally {
            // The source provider is static, so it is cleared even when an assert fails, to keep
            // it out of later tests.
            ShadowAudioRecord.clearSource();
        }
    }

    @Test
    public void checkAnswersFromDeviceAndApiLevel() {
        // With setUp's device, every check passes and returns 0.
        assertEquals(0, GameSdk.checkSupScreenRecord().getErrNo());
        // Each step keeps the earlier failures in place, so each expected code shows which check
        // wins: API level over encoder, encoder over permission, and permission over storage. Here
        // 25000 blocks of 4096 bytes is 102,400,000 bytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 25000, 25000);
        assertEquals(ScreenRecordErrors.ERRNO_AVAIL_EXTERNAL_STORAGE_NOT_ENOUGU, GameSdk.checkSupScreenRecord().getErrNo());
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(ScreenRecordErrors.ERRNO_NO_RECORD_SCREEN_PERMISSION, GameSdk.checkSupScreenRecord().getErrNo());
        ShadowMediaCodecList.reset();
        assertEquals(ScreenRecordErrors.ERRNO_SYSTEM_UNSUPPORT_SCREEN_RECORD, GameSdk.checkSupScreenRecord().getErrNo());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 19 by reflection and restored in finally, so later assertions and
        // tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            assertEquals(ScreenRecordErrors.ERRNO_BUILD_VERSION_LESS_THAN_21, GameSdk.checkSupScreenRecord().getErrNo());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // A failed check ends START at once with its code, without asking for the capture.
        operate(LGScreenRecordOperate.START);
        // The codec list is still empty after the level is restored, so START fails with the
        // unsupported code.
        assertEquals(ScreenRecordErrors.ERRNO_SYSTEM_UNSUPPORT_SCREEN_RECORD, last().getErrNo());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void operationsOutOfOrderAndRefusedCaptureEndWithCodes() {
        // Pause/resume before a recording are ignored; stop before it is a cancel.
        operate(LGScreenRecordOperate.PAUSE);
        operate(LGScreenRecordOperate.RESUME);
        assertTrue(heard.isEmpty());
        operate(LGScreenRecordOperate.START);
        operate(LGScreenRecordOperate.STOP);
        assertEquals(-1004, last().getErrNo());
        // The user refuses the capture dialog.
        operate(LGScreenRecordOperate.START);
        // A refused capture starts no service, so answerCapture returns null.
        assertNull(answerCapture(Activity.RESULT_CANCELED, null));
        assertEquals(ScreenRecordErrors.ERRNO_NO_AUDIO_RECORD_OR_EXTERNAL_PERMISSION, last().getErrNo());
        // The host's own answer: with no projection token in the result, no projection comes.
        operate(LGScreenRecordOperate.START);
        answerCapture(Activity.RESULT_OK, new Intent());
        assertEquals(ScreenRecordErrors.ERRNO_SYSTEM_UNSUPPORT_SCREEN_RECORD, last().getErrNo());
        // A recording: resume while recording is ignored, a stop under 3 s is too short, leaving the game is reported.
        operate(LGScreenRecordOperate.START);
        answerCapture(Activity.RESULT_OK, granted());
        // The count before RESUME proves that resuming during a recording adds no result.
        int size = heard.size();
        operate(LGScreenRecordOperate.RESUME);
        assertEquals(size, heard.size());
        operate(LGScreenRecordOperate.STOP);
        // No looper time passed between starting and stopping, so the recording is under 3 s.
        assertEquals(ScreenRecordErrors.ERRNO_RECORD_VIDEO_TOO_SHORT, last().getErrNo());
        operate(LGScreenRecordOperate.START);
        answerCapture(Activity.RESULT_OK, granted());
        // Pausing and stopping the activity sends the game to the background during the recording.
        controller.pause().stop();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        operate(LGScreenRecordOperate.STOP);
        assertEquals(ScreenRecordErrors.ERRNO_GO_TO_BACKGROUND, last().getErrNo());
    }

    @Test
    public void timeoutEndsRecordingAfter45MinutesNotCountingPauses() {
        operate(LGScreenRecordOperate.START);
        answerCapture(Activity.RESULT_OK, granted());
        operate(LGScreenRecordOperate.PAUSE);
        // Fifty paused minutes already exceed the 45-minute limit, so this checks that paused time
        // is not counted.
        ShadowLooper.idleMainLooper(50 * MIN, TimeUnit.MILLISECONDS);
        operate(LGScreenRecordOperate.RESUME);
        // Forty-four recorded minutes stay under the limit and the last result is still "resumed".
        // Two more minutes bring the total to 46, past 45, which ends the recording and reports
        // the file path.
        ShadowLooper.idleMainLooper(44 * MIN, TimeUnit.MILLISECONDS);
        assertEquals("录屏已恢复", last().getErrMsg());
        ShadowLooper.idleMainLooper(2 * MIN, TimeUnit.MILLISECONDS);
        assertEquals(ScreenRecordErrors.ERRNO_RECORD_WHOLE_TIME_TOO_LONG, last().getErrNo());
        assertEquals(ScreenRecordManager.getRecordFilePath(), last().recordFilePath);
    }

    @Test
    public void failedSetupEndsOnceAndArmsNoTimeout() throws Exception {
        // The microphone starts before the screen's encoder fails.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        addEncoder(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1));
        // A snapshot of the threads already running, so only threads created by this recording are
        // counted.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        // calls[0] counts onSetupFailed and calls[1] counts onError.
        final int[] calls = new int[2];
        ScreenRecordManager manager = new ScreenRecordManager(game, new ScreenRecordManager.RecordCallback() {
            @Override
            public void onSetupFailed() {
                calls[0]++;
            }

            @Override
            public void onError(int code) {
                calls[1]++;
            }
        });
        manager.start(); // no media projection: setup fails
        // Fifty minutes pass the 45-minute limit, so exactly one onSetupFailed and no onError show
        // that no timeout fired.
        ShadowLooper.idleMainLooper(50 * MIN, TimeUnit.MILLISECONDS);
        assertEquals(ScreenRecordManager.RecordState.END, manager.getState());
        assertEquals(1, calls[0]);
        assertEquals(0, calls[1]);
        // Nothing of the failed recording keeps running: the recorders' threads end.
        List<String> left = new ArrayList<>();
        // The first pass always runs because of i == 0. It repeats every 20 ms, for at most 2 s,
        // while live new threads named "tt_" remain.
        for (int i = 0; i < 100 && (i == 0 || !left.isEmpty()); i++) {
            Thread.sleep(20);
            left.clear();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t) && t.getName().startsWith("tt_") && t.isAlive()) {
                    left.add(t.getName());
                }
            }
        }
        // Comparing as a string makes a failure list the names of the remaining threads.
        assertEquals("[]", left.toString());
    }

    /** The system's projection token that the capture dialog returns on a real device. */
    private static class HostProjection extends IMediaProjection.Stub {
        HostProjection() {
            // The stub's constructor requires a PermissionEnforcer; an empty anonymous one
            // satisfies it.
            super(new PermissionEnforcer() {
            });
        }

        @Override
        public void start(IMediaProjectionCallback callback) {
        }

        @Override
        public void stop() {
        }

        @Override
        public boolean canProjectAudio() {
            return false;
        }

        /**
         * The token allows video only: no audio and no secure video. It stays valid, belongs to no
         * task (-1), and passes virtual-display flags through unchanged.
         */
        @Override
        public boolean canProjectVideo() {
            return true;
        }

        @Override
        public boolean canProjectSecureVideo() {
            return false;
        }

        @Override
        public int applyVirtualDisplayFlags(int flags) {
            return flags;
        }

        @Override
        public void registerCallback(IMediaProjectionCallback callback) {
        }

        @Override
        public void unregisterCallback(IMediaProjectionCallback callback) {
        }

        @Override
        public ActivityOptions.LaunchCookie getLaunchCookie() {
            return null;
        }

        @Override
        public int getTaskId() {
            return -1;
        }

        @Override
        public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {
        }

        @Override
        public void setTaskId(int taskId) {
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public void notifyVirtualDisplayCreated(int displayId) {
        }
    }
}
