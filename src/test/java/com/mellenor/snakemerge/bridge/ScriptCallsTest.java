/*
 * Exercises the script's non-ad bridge calls on a running game. These cover analytics keys for
 * EventTracker and TalkingDataTracker, queries the script reads back, role info and the leisure
 * jump forwarded to the channel, the app store link, vibration and APK install. Before each test a
 * game is started and the three static recorders are emptied, so each test sees only its own
 * calls. call() goes through the engine bridge the way the script does, then drains the main
 * looper so that work the handler posts has run before the result is checked.
 */
package com.mellenor.snakemerge.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Vibrator;

import com.mellenor.snakemerge.sdk.ChannelManager;
import com.mellenor.snakemerge.sdk.EventTracker;
import com.mellenor.snakemerge.sdk.TalkingDataTracker;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Executor;

/** The game script's bridge calls other than ads, fed through the engine on the running game. */
@RunWith(RobolectricTestRunner.class)
public class ScriptCallsTest {
    private Application app;

    @Before
    public void startGame() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(AppActivity.class).setup();
        EventTracker.events.clear();
        TalkingDataTracker.events.clear();
        // These lists are static and outlive a test, so they are reset here rather than relied on
        // to start empty.
        ChannelManager.getChannelImpl().calls.clear();
    }

    /** What the script does: jsb.reflection.callStaticMethod on JSBridge.call. */
    static String call(String method, String params) throws Exception {
        String result = Cocos2dxJavascriptJavaBridge.callStaticMethod("com/mellenor/snakemerge/bridge/JSBridge", "call",
                method, params);
        // Drains the tasks the call posted, so trackers, the channel and started activities are
        // already updated when call returns.
        ShadowLooper.idleMainLooper();
        return result;
    }

    @Test
    public void analyticsCallsReachTheTrackers() throws Exception {
        // A normal track key joins prefix, scene and type: level, 3 and win give level_3_win.
        call("trackUMNormal", "{\"scene_id\":\"3\",\"track_type\":\"win\",\"track_prefix\":\"level\"}");
        call("showVideoBt", "{\"scene_id\":\"5\"}");
        call("onLogin", "{\"uid\":\"u42\"}");
        // The TalkingData payload is a bare event type, recorded as event2. onLogin records
        // login:u42 from its uid.
        call("talkingDataEvent", "2");
        assertEquals(Arrays.asList("level_3_win", "reward_ads_5_2", "reward_ads_0_2"), EventTracker.events);
        assertEquals(Arrays.asList("login:u42", "event2"), TalkingDataTracker.events);
    }

    @Test
    public void trackingRules() throws Exception {
        // video: types outside 1..5 become 0, and each key is sent again for scene 0
        JSBridgeHandler.trackVideoAd("7", 9);
        // interstitial: type kept as given, the source tag appended when there is one
        JSBridgeHandler.trackInterstitial("2", 9, "native_1");
        JSBridgeHandler.trackInterstitial("2", 1, "");
        JSBridgeHandler.trackSplash(3);
        // Traced: video scene 7 with type 9 falls outside 1..5, so type 0 is sent as
        // reward_ads_7_0 and again as reward_ads_0_0. Interstitial scene 2 with type 9 keeps the 9
        // and gets the native_1 tag. An empty tag adds nothing. Splash type 3 gives splash_ads_3.
        assertEquals(Arrays.asList("reward_ads_7_0", "reward_ads_0_0",
                "interstitial_ads_2_9_native_1", "interstitial_ads_2_1", "splash_ads_3"), EventTracker.events);
        // TalkingData custom events only for types 1..6; a bad payload is swallowed
        call("talkingDataEvent", "7");
        call("talkingDataEvent", "6");
        call("onLogin", "{}");
        // Type 7 is dropped and type 6 becomes event6. onLogin without a uid records nothing and
        // throws nothing out to the test.
        assertEquals(Arrays.asList("event6"), TalkingDataTracker.events);
    }

    @Test
    public void queriesAnswerTheScript() throws Exception {
        String did = call("getDeviceId", "");
        assertFalse(did.isEmpty());
        // The device id and the TDID must be non-empty and the same on a second call.
        assertEquals(did, call("getDeviceId", ""));
        String tdid = call("getTDID", "");
        assertFalse(tdid.isEmpty());
        assertEquals(tdid, call("getTDID", ""));
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        assertEquals(info.versionName, call("getVersionName", ""));
        // The version code is answered as its decimal string.
        assertEquals(String.valueOf(info.versionCode), call("getVersionCode", ""));
        assertEquals("ohayoo", call("getMarket", ""));
        assertEquals("0", call("isDebug", ""));
        assertEquals("{\"video\":true,\"interstitial\":true}", call("getAdSwitch", ""));
        assertEquals("0", call("isThirdVerify", ""));
        // Flags are answered as the strings 0 or 1. The ad switch answers JSON with both slots
        // open at start.
        assertEquals("1", call("isVerifyOpen", ""));
    }

    @Test
    public void roleInfoAndLeisureJumpGoToTheChannel() throws Exception {
        call("uploadUserInfo", "{\"uid\":\"u7\",\"nick_name\":\"蛇王\",\"role_level\":12}");
        call("jumpLeisureSubject", "{\"from\":\"menu\"}");
        // uploadUserInfo reaches the channel as one formatted role record. jumpLeisureSubject
        // passes its JSON on unchanged.
        assertEquals(Arrays.asList("role uid=u7 name=蛇王 level=12", "jumpLeisureSubject {\"from\":\"menu\"}"),
                ChannelManager.getChannelImpl().calls);
    }

    @Test
    public void goAppStoreOpensTheAppPageInAnInstalledStoreOnly() throws Exception {
        // Runs AsyncTask work inline on the calling thread, so the store lookup that goAppStore
        // starts has finished once the looper is drained.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // like a device: an intent no app can take is not started
        shadowOf(app).checkActivities(true);
        call("goAppStore", "");
        ShadowLooper.idleMainLooper();
        // With activity checking on and no store installed, nothing is recorded as started.
        assertNull(shadowOf(app).getNextStartedActivity());

        ComponentName store = new ComponentName("com.xiaomi.market", "com.xiaomi.market.Details");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // Registers a store activity that accepts ACTION_VIEW with the market scheme, the kind of
        // intent goAppStore sends.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        call("goAppStore", "");
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The details link is built from the app's package name.
        assertEquals("market://details?id=com.mellenor.snakemerge", opened.getDataString());
        // The intent resolves to the registered store activity.
        assertEquals(store, opened.resolveActivity(app.getPackageManager()));
    }

    @Test
    public void doVibrateShortOrLong() throws Exception {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        call("doVibrate", "true");
        // The parameter picks the length: true gives 20 ms, false gives 300 ms.
        assertEquals(20, shadowOf(vibrator).getMilliseconds());
        call("doVibrate", "false");
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void installApkOpensTheSystemInstallerOnAContentUri() throws Exception {
        File dir = new File(app.getFilesDir(), "download");
        // The path is passed with a trailing slash, and the file name is appended to it.
        call("installApk", "{\"path\":\"" + dir.getPath() + "/\",\"file_name\":\"snake.apk\"}");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        // The file is exposed as a content URI through the app's FileProvider authority, not as a
        // file path.
        assertEquals("com.mellenor.snakemerge.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/download/snake.apk"));
        // The read grant lets the installer open that URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
