/*
 * Starts the app from its launcher against the SdkServer this class starts, then checks what the
 * SDK does at start-up. It checks that config sections are kept in their own preference keys and
 * that video packs are unpacked to files. It also covers cross-promotion materials stored with
 * their downloaded videos, the announcement page and its JavaScript bridge, the announcement rate
 * filter, batched event upload with retry of refused events, and the float view. started() runs
 * the launch once per class loader and keeps the game and the announcement intent in static fields
 * that the tests share, while ConfigEndpoints holds the server's switches and what it received.
 */
package com.ss.union.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.applog.AppLog;
import com.mellenor.snakemerge.advertise.SplashActivity;
import com.ss.union.gamecommon.AppConfig;
import com.ss.union.gamecommon.log.GameLogDatabase;
import com.ss.union.gamecommon.log.GameLogManager;
import com.ss.union.gamecommon.network.NetworkClient;
import com.ss.union.gamecommon.model.PromotionMaterial;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.server.ConfigEndpoints;
import com.ss.union.server.SdkServer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's start from the app's launcher against the server stand-in. The SDK starts once per class loader, so this
 * class has its own sandbox (the extra instrumented package only sets it apart) and starts the app once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ss.union.server")
public class GameSdkStartTest {
    /**
     * Static, so the launch in started() happens once and later tests in the same sandbox reuse
     * this game.
     */
    private static Activity game;
    /**
     * The MobileActivity intent the SDK started for the announcement, kept for the announcement
     * test.
     */
    private static Intent announcePage;

    @BeforeClass
    public static void startServer() {
        // The server must be up before any test's launch asks it for config.
        SdkServer.start();
    }

    /** Starts the app from the launcher once and waits for the SDK's start-up requests to be answered. */
    private static Context started() throws Exception {
        // Only the first call in a class loader launches the app; later calls just return the SDK
        // context.
        if (game == null) {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
            Intent next = null;
            // Rounds run until the SDK's start-up results are in or 20 s of wall time pass. Each
            // round gives 100 ms of looper time, then sleeps 50 ms so the SDK's network threads
            // can progress.
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Intent started;
                while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                    if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                        String[] names = started.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                        shadowOf(app).grantPermissions(names);
                        // Each permission request is answered as granted: the results array is all
                        // zeros, which is the value of PERMISSION_GRANTED.
                        shadowOf(splash).receiveResult(started, Activity.RESULT_OK, new Intent()
                                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
                    } else if (started.getComponent().getClassName().equals(MobileActivity.class.getName())) {
                        announcePage = started;
                    } else if (next == null) {
                        // The first other started intent is the splash handing over to the game;
                        // later ones are ignored.
                        next = started;
                    }
                }
                if (next != null && game == null) {
                    game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
                    // the game script sets its ads up, which starts the SDK
                    Cocos2dxJavascriptJavaBridge.callStaticMethod("com/mellenor/snakemerge/bridge/JSBridge", "call", "initADConfig", "{}");
                    // Skips the exit check for this round, so the SDK that the call starts gets at
                    // least one more round.
                    continue;
                }
                SharedPreferences prefs = game == null ? null : GameSdkManager.getInstance().getSharedPreferences();
                // The launch counts as done only once the game exists, video config is stored, the
                // announcement page has been started, a cross-promotion row exists, and the server
                // has received at least one event.
                if (prefs != null && announcePage != null && !prefs.getString("video_config", "").isEmpty()
                        && GameLogDatabase.getInstance(app).queryCrossPromotion() != null && !ConfigEndpoints.uploadedEvents.isEmpty()) {
                    break;
                }
            }
        }
        // Returned from the SDK manager, which holds the context the SDK was started with.
        return GameSdkManager.getInstance().getContext();
    }

    @Test
    public void startFetchesConfigIntoOneSlotPerSectionAndUnpacksVideoPacks() throws Exception {
        Context context = started();
        SharedPreferences prefs = GameSdkManager.getInstance().getSharedPreferences();
        // A normal start stores config code 0. The default of -1 would mean that nothing was
        // stored.
        assertEquals(0, prefs.getInt("config_code", -1));
        // real-name and anti-addiction each have two sections written through one setter name: none overwrites another
        assertTrue(prefs.getString("real_name_config", "").contains("can_skip_device"));
        assertTrue(prefs.getString("real_name_page_config", "").contains("guest_close"));
        assertTrue(prefs.getString("anti_addiction_config", "").contains("minor_play_night"));
        assertEquals("{\"enable\":true}", prefs.getString("anti_addiction_tip_config", ""));
        assertTrue(SdkConfigStore.getInstance().isGuestCloseEnabled());
        assertTrue(SdkConfigStore.getInstance().isEventLogEnabled());
        // The unpacked pack's bgm version must match the version the server announced.
        assertEquals(ConfigEndpoints.packVersion, SdkConfigStore.getInstance().getVideoConfig().bgmVersion);
        File effect = new File(app.videoedit.AiVideoEditor.getEffectDir(context), "effect_1.json");
        File bgm = new File(app.videoedit.AiVideoEditor.getMusicDir(context), "bgm_1.json");
        // The effect pack is unpacked as JSON whose type is effect. The bgm pack only needs to
        // exist as a file.
        assertEquals("effect", new JSONObject(new String(Files.readAllBytes(effect.toPath()), "UTF-8")).getString("type"));
        assertTrue(bgm.isFile());
    }

    @Test
    @Config(instrumentedPackages = "com.ss.union.sdk.realname.report") // a sandbox of its own: the SDK starts again in it
    public void startWithAConfigErrorCodeStartsRealNameAndAMissingVideoIsNotKept() throws Exception {
        // the app's start asks the server before a test can set it: its answers come first
        Context context = started();
        // Waits up to 100 × 30 ms for the app start's HTTP calls still running on the shared
        // client, so they cannot pick up the codes set next.
        for (int i = 0; i < 100 && NetworkClient.getInstance().getClient().dispatcher().runningCallsCount() > 0; i++) {
            Thread.sleep(30);
        }
        ConfigEndpoints.configCode = 10001;
        ConfigEndpoints.missingVideo = 1; // the first material's video answers 404
        // The recorded events are cleared under the list's own lock, the same one initReported
        // takes.
        synchronized (AppLog.recordedEvents) {
            AppLog.recordedEvents.clear();
        }
        // With the promotion table emptied, any material found later comes from this second start.
        GameLogDatabase.getInstance(context).replaceCrossPromotions(new ArrayList<PromotionMaterial>());
        // the SDK starts anew, as at a launch, for another game
        Field instance = GameSdkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the private singleton by reflection makes GameSdk.init build a new manager
        // instead of reusing the one from the first start.
        instance.set(null, null);
        GameSdk.init(context, new AppConfig.Builder().appID("1002").loginMode(1).mChannel("jrtt").appName("贪吃蛇派对").build());
        SharedPreferences prefs = GameSdkManager.getInstance().getSharedPreferences();
        PromotionMaterial material = null;
        // Polls at most 200 rounds of 50 ms looper time plus a 50 ms sleep, until the code is
        // stored, the init event is reported and a material exists.
        for (int i = 0; i < 200 && (prefs.getInt("config_code", -1) != 10001 || !initReported() || material == null); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            material = GameLogDatabase.getInstance(context).queryCrossPromotion();
        }
        assertEquals(10001, prefs.getInt("config_code", -1));
        // the SDK reports its real-name and anti-addiction switches when it starts them
        assertTrue(initReported());
        // only the material whose video came is promoted, with that video
        assertEquals("video of material " + material.getRecId(),
                new String(Files.readAllBytes(new File(material.getImageUrl()).toPath()), "UTF-8"));
    }

    @Test
    public void startShowsAnnouncementPageWithBridgeAndRecordsTheShow() throws Exception {
        Context context = started();
        assertNotNull(announcePage);
        // -1 means the announcement was never shown, so no show is recorded before the page is
        // built.
        assertEquals(-1L, GameLogDatabase.getInstance(context).getAnnounceShowTime("1"));
        long before = System.currentTimeMillis();
        Activity host = Robolectric.buildActivity(MobileActivity.class, announcePage).setup().get();
        // The host MobileActivity starts a second one, which carries the WebView.
        Activity page = Robolectric.buildActivity(MobileActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        android.webkit.WebView web = find(page.getWindow().getDecorView(), android.webkit.WebView.class);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/game_sdk/page/announce?id=1"));
        // Building the page records its show time, at or after the time taken just before.
        assertTrue(GameLogDatabase.getInstance(context).getAnnounceShowTime("1") >= before);
        // the page script's calls through the bridge the page holds
        JsBridgeHandler bridge = (JsBridgeHandler) shadowOf(web).getJavascriptInterface("SdkJsBridge");
        // A dispatch_message URL makes the bridge ask the page for its message queue by loading
        // _fetchQueue.
        bridge.reportLocalEvent("bytedance://dispatch_message/");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:ToutiaoJSBridge._fetchQueue();void(0);", shadowOf(web).getLastLoadedUrl());
        // The answer to getAnnounceID is loaded into the page with the call's callback id and
        // announce_id 1.
        pageCalls(bridge, "{'__msg_type':'call','__callback_id':'c1','func':'getAnnounceID','params':{}}");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"__callback_id\":\"c1\",\"__params\":{\"announce_id\":1}"));
        pageCalls(bridge, "{'__msg_type':'call','__callback_id':'c2','func':'copyToClipboard','params':{'content':'ABC-123'}},"
                + "{'__msg_type':'call','__callback_id':'c3','func':'appInfo','params':{}}");
        // Removes everything up to the first opening parenthesis and the final closing one,
        // leaving the JSON argument of the callback call.
        JSONObject appInfo = new JSONObject(shadowOf(web).getLastLoadedUrl().replaceAll("^[^(]*\\((.*)\\)$", "$1"));
        // appInfo answers with the SDK's app id under clientkey_douyin. c3 is the last queued
        // call, so the assertion reads its answer from the last loaded URL.
        assertEquals(GameSdkManager.getInstance().getAppId(), appInfo.getJSONObject("__params").getString("clientkey_douyin"));
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying to the clipboard also shows the game_record_clipboard toast.
        assertEquals(page.getString(com.mellenor.snakemerge.R.string.game_record_clipboard), ShadowToast.getTextOfLatestToast());
    }

    private static boolean initReported() {
        synchronized (AppLog.recordedEvents) {
            // The events are searched in string form under the same lock used to clear them.
            return AppLog.recordedEvents.toString().contains("{\"event\":\"lg_anti_addiction_init\"");
        }
    }

    private static void pageCalls(JsBridgeHandler bridge, String messages) {
        // The page's script sends its queue as a JSON array in Base64. Messages written with
        // single quotes are turned to double quotes, wrapped in brackets and then encoded.
        String queue = java.util.Base64.getEncoder().encodeToString(("[" + messages.replace('\'', '"') + "]").getBytes());
        // reportLocalEvent answers true when it has handled the setresult URL for the fetch-queue
        // scene.
        assertTrue(bridge.reportLocalEvent("bytedance://private/setresult/SCENE_FETCHQUEUE&" + queue));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void announcementRateDailyNeverAgainOrEveryTwoHours() throws Exception {
        Context context = started();
        // "today" comes from the framework's clock, fixed here; the 2 h rule compares with the SDK's own clock
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        long noon = 1907755200000L; // 2030-06-15 12:00 UTC
        SystemClock.setCurrentTimeMillis(noon);
        // now is read after the clock is set. The one-minute and three-hour show times are taken
        // from it, and the same-day and previous-day ones from noon.
        long now = System.currentTimeMillis();
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                context.getDatabasePath("tt_light_game_log.db").getPath(), null, 0);
        // Traced at noon UTC, with rate 1 allowing one show per day: id 100 (shown 01:00 the same
        // day) is dropped, and id 101 (shown 23:00 the day before) is kept. With rate 0 allowing a
        // show every two hours: id 103 (shown a minute ago) is dropped, and id 104 (shown 3 h ago)
        // is kept. With rate 2 allowing a single show: id 102 (shown a minute ago) is dropped, and
        // id 105 (never shown) is kept.
        long[] shown = {noon - 11 * 3600000L, noon - 13 * 3600000L, now - 60000, now - 60000, now - 3 * 3600000L};
        int[] rates = {1, 1, 2, 0, 0};
        ArrayList<AnnounceInfo> list = new ArrayList<>();
        // The loop runs one step past the arrays, so id 105 gets rate 2 and no show record.
        for (int i = 0; i <= shown.length; i++) { // the last one was never shown
            if (i < shown.length) {
                // Show times are written straight into the SDK's announce_record table; REPLACE
                // overwrites any row left from start-up.
                db.execSQL("REPLACE INTO announce_record (announce_id, show_time) VALUES (?, ?)", new Object[]{100 + i, shown[i]});
            }
            AnnounceInfo info = new AnnounceInfo();
            info.id = 100 + i;
            info.rate = i < rates.length ? rates[i] : 2;
            list.add(info);
        }
        db.close();
        // The private filter is called by reflection with the built list.
        Method filter = GameSdkManager.class.getDeclaredMethod("filterAnnouncements", ArrayList.class);
        filter.setAccessible(true);
        List<Integer> kept = new ArrayList<>();
        for (AnnounceInfo info : (List<AnnounceInfo>) filter.invoke(GameSdkManager.getInstance(), list)) {
            kept.add(info.id);
        }
        assertEquals(Arrays.asList(101, 104, 105), kept);
    }

    @Test
    public void startStoresCrossPromotionMaterialsWithTheirVideos() throws Exception {
        Context context = started();
        PromotionMaterial material = GameLogDatabase.getInstance(context).queryCrossPromotion();
        assertNotNull(material);
        assertEquals("video of material " + material.getRecId(),
                new String(Files.readAllBytes(new File(material.getImageUrl()).toPath()), "UTF-8"));
    }

    @Test
    public void eventsAreStoredAndUploadedAtMost200PerFlushOldestFirst() throws Exception {
        Context context = started();
        assertFalse(ConfigEndpoints.uploadedEvents.isEmpty());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null); // offline: the events wait in the database
        // 250 events are more than one flush of 200 can carry.
        for (int i = 0; i < 250; i++) {
            com.ss.union.login.sdk.event.AdEventLogger.onEvent("batch_test", "offline_" + i, null);
        }
        // Gives the logger a second to store the events before the upload count is taken as the
        // baseline.
        Thread.sleep(1000);
        int uploads = ConfigEndpoints.uploadSizes.size();
        shadowOf(cm).setActiveNetworkInfo(network);
        // One event sent while online starts the next flush.
        com.ss.union.login.sdk.event.AdEventLogger.onEvent("batch_test", "online", null);
        // Waits up to 300 × 50 ms for a new upload to be recorded.
        for (int i = 0; i < 300 && ConfigEndpoints.uploadSizes.size() == uploads; i++) {
            Thread.sleep(50);
        }
        synchronized (ConfigEndpoints.uploadedEvents) { // the server records an upload under this lock
            // The first upload after reconnecting holds exactly 200 of the 251 stored events.
            assertEquals(Integer.valueOf(200), ConfigEndpoints.uploadSizes.get(uploads));
            int first = 0;
            for (int i = 0; i < uploads; i++) {
                first += ConfigEndpoints.uploadSizes.get(i);
            }
            // The sizes of all earlier uploads are summed to give the index of the new upload's
            // first event, which must be the oldest offline one.
            assertEquals("offline_0", ConfigEndpoints.uploadedEvents.get(first).getString("tag"));
            assertEquals("batch_test", ConfigEndpoints.uploadedEvents.get(first).getString("category"));
        }
    }

    @Test
    public void eventsTheServerRefusesAreSentWithTheNextUpload() throws Exception {
        started();
        // While logDown is set, the server refuses uploads. The finally block reopens it even if
        // the wait is interrupted.
        ConfigEndpoints.logDown = true;
        try {
            com.ss.union.login.sdk.event.AdEventLogger.onEvent("retry_test", "refused", null);
            Thread.sleep(1000);
        } finally {
            ConfigEndpoints.logDown = false;
        }
        com.ss.union.login.sdk.event.AdEventLogger.onEvent("retry_test", "accepted", null);
        List<String> tags = new ArrayList<>();
        // Polls up to 100 × 50 ms, rebuilding this category's list of uploaded tags each round
        // until accepted appears.
        for (int i = 0; i < 100 && !tags.contains("accepted"); i++) {
            Thread.sleep(50);
            tags.clear();
            synchronized (ConfigEndpoints.uploadedEvents) {
                for (JSONObject event : ConfigEndpoints.uploadedEvents) {
                    if ("retry_test".equals(event.optString("category"))) {
                        tags.add(event.getString("tag"));
                    }
                }
            }
        }
        // The refused event was kept and sent again, ahead of the newer one.
        assertEquals(Arrays.asList("refused", "accepted"), tags);
    }

    @Test
    public void createShowsFloatViewOverTheGameAndDestroyRemovesIt() throws Exception {
        started();
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        int children = decor.getChildCount();
        GameSdk.create(game, 120, 80);
        assertEquals(children + 1, decor.getChildCount());
        ViewGroup.LayoutParams params = decor.getChildAt(children).getLayoutParams();
        // create adds exactly one child as the last child of the decor view, sized 120 by 80 from
        // its arguments.
        assertEquals(Arrays.asList(120, 80), Arrays.asList(params.width, params.height));
        GameSdk.destroy();
        // The removal runs on the main looper, so the looper is drained before counting again.
        ShadowLooper.idleMainLooper();
        assertEquals(children, decor.getChildCount());
    }

    /**
     * Depth-first search from the given view. It returns the first match in pre-order, or null
     * when none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
