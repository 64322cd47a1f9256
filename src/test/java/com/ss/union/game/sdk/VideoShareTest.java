/*
 * Drives the SDK's short-video share calls (quick share, high-quality share, compiled MV,
 * AI-edited share, direct share) under Robolectric against SdkServer, started once for the class.
 * initSdk reinitializes the SDK for each test: it mounts external storage, grants the storage
 * permissions, installs the short-video app's package and clears any stored share scope. Tests
 * write clips with clip(), then work the activities the SDK starts: openPreview() builds the
 * see-through entry and its preview page, click() and authorize() press buttons, and
 * finishPreview() hands the page's result back. The listeners append short tokens to results, and
 * the tests compare that list as a string, with waitFor() pumping the looper until enough entries
 * arrive.
 */
package com.ss.union.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.ss.union.gamecommon.AppConfig;
import com.ss.union.login.sdk.activity.VideoPreviewActivity;
import com.ss.union.sdk.login.activity.TikTokLoginEntryActivity;
import com.ss.union.sdk.videoshare.activity.TikTokShareEntryActivity;
import com.ss.union.sdk.videoshare.callback.ResultListener;
import com.ss.union.sdk.videoshare.callback.SaveAlbumListener;
import com.ss.union.sdk.videoshare.callback.VideoEditListener;
import com.ss.union.sdk.videoshare.dto.ShareEditConfig;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.error.ShareErrors;
import com.ss.union.sdk.videoshare.error.VideoEditErrors;
import com.ss.union.server.SdkServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ss.union.server") // own sandbox: LoginConstants loaded after the server started
public class VideoShareTest {
    /**
     * Static so it outlives the per-test instance: only the first test waits for the start-up
     * config.
     */
    private static boolean configSettled;
    private Application app;
    private Activity game;
    /**
     * Tokens such as "suc 0", "success" or "fail -203 参数为空"; tests compare results.toString(),
     * e.g. "[suc 0]".
     */
    private final List<String> results = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        SdkServer.start();
    }

    @Before
    public void initSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        GameSdk.init(app, new AppConfig.Builder().appID("164188").loginMode(1).mChannel("jrtt")
                .showFailToast(false).appName("贪吃蛇派对").debug(true).build());
        // Clips are written under getExternalFilesDir(null), so storage is mounted and both
        // storage permissions are granted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        // With this package installed, checkSupDouYinShare returns true (asserted in directShare)
        // and shares start the entry activity.
        PackageInfo aweme = new PackageInfo();
        aweme.packageName = "com.ss.android.ugc.aweme";
        shadowOf(app.getPackageManager()).installPackage(aweme);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // the start-up config request (sent once per process) is let land first; then no share authorization yet,
        // as the manager outlives a test
        SharedPreferences prefs = GameSdkManager.getInstance().getSharedPreferences();
        // Runs only until one test has passed it: at most 60 rounds of 50 ms sleep and 50 ms
        // looper time, ending early once event_config is stored. configSettled is set even on
        // timeout, so no later test waits.
        for (int i = 0; !configSettled && i < 60 && !prefs.contains("event_config"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        configSettled = true;
        // commit() writes at once, so the first share of the test finds no scope and must
        // authorize.
        prefs.edit().remove("third_party_scope").commit();
    }

    @Test
    public void quickShareAuthorizesOnceThenReusesTheScopes() throws Exception {
        LGDouYinShareDTO dto = new LGDouYinShareDTO();
        // No duration is registered for this clip, unlike the minute-long test, and the SDK opens
        // the preview.
        dto.pathList.add(clip("clip.mp4", "recorded"));
        GameSdk.quickShareToDouYin(game, dto, albumListener());
        Activity page = openPreview();

        // The first press of share starts the login entry instead of sharing.
        authorize(page);

        // The second press starts no activity: the scopes stored by the authorization are reused.
        click(page, "share");
        assertNull(shadowOf(app).getNextStartedActivity());
        finishPreview(page);
        assertEquals("[suc 0]", results.toString());
    }

    @Test
    public void quickShareOfAMinuteLongClipSharesWithoutPreview() throws Exception {
        LGDouYinShareDTO dto = new LGDouYinShareDTO();
        dto.pathList.add(clip("minute.mp4", "recorded"));
        // A 60000 ms duration makes the SDK start the share entry directly, with no preview and
        // nothing else (the assertNull).
        ShadowMediaMetadataRetriever.addMetadata(dto.pathList.get(0), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        GameSdk.quickShareToDouYin(game, dto, albumListener());
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(TikTokShareEntryActivity.class.getName(), share.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Building the entry delivers the share result; idling runs the callback it posts.
        Robolectric.buildActivity(TikTokShareEntryActivity.class, share).setup();
        ShadowLooper.idleMainLooper();
        assertEquals("[suc 0]", results.toString());
    }

    @Test
    public void highQualityShareCountsDownTheDailySharesFromTheConfig() throws Exception {
        for (int i = 1; i <= 3; i++) { // the server's daily shares, as its config answered at start-up
            GameSdk.highQualityVideoShare(game, resultListener());
            Activity page = openPreview();
            // On the first pass the login that follows authorization carries the share through, so
            // the page finishes on its own; the loop waits up to about 10 s for that.
            if (i == 1) {
                authorize(page); // the account the share is posted with comes from the login that follows
                for (int wait = 0; wait < 100 && !page.isFinishing(); wait++) {
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                }
            } else {
                // Later passes share straight away, since the authorization is kept.
                click(page, "share");
            }
            finishPreview(page);
            waitFor(i);
        }
        // A fourth call is refused with 30000 and opens no preview.
        GameSdk.highQualityVideoShare(game, resultListener());
        assertEquals("[success, success, success, fail 30000]", results.toString());
    }

    @Test
    public void compileShareMvComposesAllClipsThenPublishesAndReportsAFailedCompose() throws Exception {
        // Enables video share in the stored config before the compile call.
        SdkConfigStore.getInstance().saveVideoShareConfig("{\"enable\":true}");
        ArrayList<String> clips = new ArrayList<>();
        // Contents "first-" and "second" let composed() show the MV joined both clips in order:
        // "first-second".
        clips.add(clip("a.mp4", "first-"));
        clips.add(clip("b.mp4", "second"));
        GameSdk.compileShareMV(game, clips, albumListener());
        Activity page = openPreview();
        // waitFor(0) still pumps one round, since its loop always runs at least once.
        waitFor(0);
        authorize(page);
        click(page, "share");
        finishPreview(page);
        waitFor(1);
        assertEquals("[suc 0 first-second]", results.toString());
        // the game removes a clip before the player presses share: the compose fails and the listener hears of it
        clips.set(1, clip("c.mp4", "third-"));
        GameSdk.compileShareMV(game, clips, albumListener());
        page = openPreview();
        waitFor(0);
        new File(clips.get(1)).delete();
        click(page, "share");
        finishPreview(page);
        waitFor(2);
        assertEquals(2, results.size());
        assertTrue(results.get(1), results.get(1).startsWith("fail -1 " + clips.get(1)));
    }

    @Test
    public void compileShareMvRefusesAnEmptyOrSingleClipList() throws Exception {
        SdkConfigStore.getInstance().saveVideoShareConfig("{\"enable\":true}");
        // An empty list fails with -203 "参数为空" and a single clip with -203 "size not enough!";
        // neither opens a preview.
        GameSdk.compileShareMV(game, new ArrayList<String>(), albumListener());
        ArrayList<String> one = new ArrayList<>();
        one.add(clip("a.mp4", "only"));
        GameSdk.compileShareMV(game, one, albumListener());
        assertEquals("[fail -203 参数为空, fail -203 videoPaths[] size not enough!]", results.toString());
    }

    @Test
    public void aiEditedVideoIsSharedAndShortClipsAreRefused() throws Exception {
        ShareEditConfig config = new ShareEditConfig();
        config.activity = game;
        config.inputVideoPath = clip("long.mp4", "played");
        // 7000 ms is long enough: editing reports progress and then starts the share entry, which
        // the loop polls for.
        ShadowMediaMetadataRetriever.addMetadata(config.inputVideoPath, MediaMetadataRetriever.METADATA_KEY_DURATION, "7000");
        GameSdk.aiEditorVideoShare(config, editListener());
        Intent share = null;
        for (int i = 0; i < 100 && share == null; i++) {
            waitFor(0);
            share = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(TikTokShareEntryActivity.class.getName(), share.getComponent().getClassName());
        Robolectric.buildActivity(TikTokShareEntryActivity.class, share).setup();
        ShadowLooper.idleMainLooper();

        config.inputVideoPath = clip("short.mp4", "short");
        // A 2000 ms clip is refused with -3001.
        ShadowMediaMetadataRetriever.addMetadata(config.inputVideoPath, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        GameSdk.aiEditorVideoShare(config, editListener());
        waitFor(3);
        assertEquals("[progress, suc 0, fail -3001]", results.toString());
    }

    @Test
    public void directShareReportsMissingFilesAndSharesExistingOnes() throws Exception {
        LGDouYinShareDTO dto = new LGDouYinShareDTO();
        dto.activity = game;
        // A path under the files directory that no clip was written to: the share fails with -1004
        // and starts nothing.
        dto.pathList.add(new File(app.getExternalFilesDir(null), "gone.mp4").getAbsolutePath());
        GameSdk.douYinShare(albumListener(), dto);
        dto.pathList.set(0, clip("kept.mp4", "kept"));
        GameSdk.douYinShare(albumListener(), dto);
        Intent share = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(TikTokShareEntryActivity.class, share).setup();
        ShadowLooper.idleMainLooper();
        assertEquals("[fail -1004 您好，您发布的内容有误，请稍后重试, suc 0]", results.toString());
        // True because initSdk installed the short-video app's package.
        assertTrue(GameSdk.checkSupDouYinShare(app));
    }

    @Test
    public void shareResultAfterStayingInTheAppOnlyClosesTheEntry() throws Exception {
        LGDouYinShareDTO dto = new LGDouYinShareDTO();
        dto.activity = game;
        dto.pathList.add(clip("stay.mp4", "stay"));
        GameSdk.douYinShare(albumListener(), dto);
        Intent share = shadowOf(app).getNextStartedActivity();
        // The user stays in the short-video app: its broadcast ends the share; its result comes back afterwards.
        app.sendBroadcast(new Intent("com.aweme.opensdk.action.stay.in.dy"));
        ShadowLooper.idleMainLooper();
        assertEquals("[suc 0]", results.toString());
        Activity entry = Robolectric.buildActivity(TikTokShareEntryActivity.class, share).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(entry.isFinishing());
        assertEquals("[suc 0]", results.toString());
    }

    private VideoEditListener editListener() {
        return new VideoEditListener() {
            @Override
            public void onEditingProgress(int progress) {
                // Progress is recorded once however often it is reported, so results stays
                // predictable.
                if (!results.contains("progress")) {
                    results.add("progress");
                }
            }

            @Override
            public void onFail(VideoEditErrors result) {
                results.add("fail " + result.getErrNo());
            }

            @Override
            public void onSuc(VideoEditErrors result) {
                results.add("suc " + result.getErrNo());
            }
        };
    }

    private void authorize(Activity page) {
        click(page, "share");
        // The press must start the login entry; building that entry sends the authorization result
        // back to the SDK.
        Intent auth = shadowOf(app).getNextStartedActivity();
        assertEquals(TikTokLoginEntryActivity.class.getName(), auth.getComponent().getClassName());
        Robolectric.buildActivity(TikTokLoginEntryActivity.class, auth).setup();
        ShadowLooper.idleMainLooper();
    }

    private SaveAlbumListener albumListener() {
        return new SaveAlbumListener() {
            @Override
            public void onFail(ShareErrors result) {
                // The message is appended only when there is one, e.g. "fail -1004
                // 您好，您发布的内容有误，请稍后重试".
                results.add("fail " + result.getErrNo() + (result.getErrMsg() == null ? "" : " " + result.getErrMsg()));
            }

            @Override
            public void onSaveAlbum(ArrayList path) {
                results.add("album " + path);
            }

            @Override
            public void onSuc(ShareErrors result) {
                // Adds the composed MV's content, or nothing when no MV exists.
                results.add("suc " + result.getErrNo() + composed());
            }
        };
    }

    private ResultListener resultListener() {
        return new ResultListener() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFail(int code, String msg) {
                results.add("fail " + code);
            }
        };
    }

    /** The MV the editor composed, read when the listener hears of it (the upload deletes it later). */
    private String composed() {
        // Only the first cached file is read; a read error becomes part of the token, so it shows
        // in the failing assertion instead of being thrown.
        File[] files = new File(app.getExternalFilesDir(null), "effect_cache").listFiles();
        if (files == null || files.length == 0) {
            return "";
        }
        try {
            return " " + new String(java.nio.file.Files.readAllBytes(files[0].toPath()), "UTF-8");
        } catch (Exception e) {
            return " " + e;
        }
    }

    private String clip(String name, String content) throws Exception {
        // Overwrites any file of that name and returns its absolute path, which the SDK is then
        // given.
        File file = new File(app.getExternalFilesDir(null), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file.getAbsolutePath();
    }

    /**
     * Set by openPreview() and read by finishPreview() to hand the page's result to the entry.
     */
    private ActivityController<VideoPreviewActivity> trampoline;
    private Intent pageIntent;

    /** The see-through entry the SDK opens for a result, and the page it opens in turn. */
    private Activity openPreview() {
        // The SDK starts the entry for a result from the game activity, not from the application.
        Intent entry = shadowOf(game).getNextStartedActivityForResult().intent;
        trampoline = Robolectric.buildActivity(VideoPreviewActivity.class, entry).setup();
        pageIntent = shadowOf(trampoline.get()).getNextStartedActivityForResult().intent;
        Activity page = Robolectric.buildActivity(VideoPreviewActivity.class, pageIntent).setup().get();
        ShadowLooper.idleMainLooper();
        // Drains every other launch queued so far, so later getNextStartedActivity checks see only
        // launches after this point.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the preview starts seen above
        }
        return page;
    }

    private void finishPreview(Activity page) {
        // The page must have finished itself; its result then goes to the entry under the intent
        // that started it.
        assertTrue(page.isFinishing());
        shadowOf(trampoline.get()).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private void click(Activity page, String id) {
        // Looks the button up by resource name in the page's package and runs what the click
        // posts.
        page.findViewById(page.getResources().getIdentifier(id, "id", page.getPackageName())).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void waitFor(int count) throws InterruptedException {
        // Always pumps at least one 50 ms round, then goes on until results holds count entries or
        // about 10 s pass; it returns quietly on timeout, leaving the assertions to fail.
        for (int i = 0; i < 100 && (i == 0 || results.size() < count); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }
}
