/*
 * Drives the SDK's ad and permission calls the way a game would, under Robolectric, against a
 * local server started once for the class. Each test builds a fresh game activity and initialises
 * GameSdk on it. It then loads an ad and advances the main looper's clock so the network answer
 * and delivery timers fire. Finally it plays the ad screen, native view or dialog and compares the
 * ordered tags collected in `calls`. Splash tests also restart the SDK through its singleton field
 * so the server's config, which carries the splash group, is fetched again; they wait in real time
 * for that answer to be stored.
 */
package com.ss.union.sdk.ad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.PlaceholderAdActivity;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.SdkConfigStore;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.AppConfig;
import com.ss.union.gamecommon.network.NetworkClient;
import com.ss.union.sdk.ad.AdLoader;
import com.ss.union.sdk.ad.callback.SplashAdListener;
import com.ss.union.sdk.ad.dto.BannerAdDTO;
import com.ss.union.sdk.ad.dto.FullScreenVideoAdDTO;
import com.ss.union.sdk.ad.dto.LGBaseConfigAdDTO;
import com.ss.union.sdk.ad.dto.RewardVideoAdDTO;
import com.ss.union.sdk.ad.type.FullScreenVideoAd;
import com.ss.union.sdk.ad.type.NativeAd;
import com.ss.union.sdk.ad.type.RewardVideoAd;
import com.ss.union.server.ConfigEndpoints;
import com.ss.union.server.SdkServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** A game developer's ad calls on GameSdk, answered by the ad network stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ToutiaoAdProviderTest {
    /**
     * Each callback appends a short tag and the tests compare the whole list, so an extra, missing
     * or reordered callback fails them; JUnit builds a new instance per test, so the list starts
     * empty.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Built anew in initSdk; it is the context of every DTO and the activity whose started intents
     * watchAd and the permission test read.
     */
    private Activity game;

    @BeforeClass
    public static void server() {
        // Static and run once, so all tests in the class share one server and its mutable settings
        // such as the splash group.
        SdkServer.start();
    }

    @Before
    public void initSdk() {
        // The activity comes first because startSdk needs its application context; setup takes it
        // through create, start and resume.
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        startSdk();
        // Clears dialogs left by earlier tests so clickItem's latest dialog is one this test
        // opened.
        ShadowAlertDialog.reset();
    }

    private void startSdk() {
        GameSdk.init(game.getApplicationContext(), new AppConfig.Builder().appID("1001").loginMode(1)
                .mChannel("jrtt").appName("贪吃蛇派对").build());
    }

    /** The SDK made anew, as at a launch: its config is asked for again. */
    private void restartSdk() throws Exception {
        // The static field is cleared by passing null as the target, so the next GameSdk.init
        // builds a new manager instead of reusing the old one.
        Field instance = GameSdkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        startSdk();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due, so delays like the
        // 300 ms answer and 500 ms delivery pass without real waiting.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private RewardVideoAdDTO rewardDto(String codeId, String userId) {
        // Everything but the code and user ids is fixed; the reward name and amount 5 reappear in
        // the expected "reward true 5 ..." tag.
        RewardVideoAdDTO dto = new RewardVideoAdDTO();
        dto.context = game;
        dto.codeID = codeId;
        dto.userID = userId;
        dto.rewardName = "金币";
        dto.rewardAmount = 5;
        dto.expectedImageSize = new LGBaseConfigAdDTO.ExpectedImageSize(1080, 1920);
        return dto;
    }

    /** Opens the ad screen the show started, watches the video to its end and closes it. */
    private void watchAd(boolean clickDownloadBar) {
        // Pops the intent the show call started; a show that started nothing makes the next line
        // throw.
        Intent shown = shadowOf(game).getNextStartedActivity();
        assertEquals(PlaceholderAdActivity.class.getName(), shown.getComponent().getClassName());
        ActivityController<PlaceholderAdActivity> ad = Robolectric.buildActivity(PlaceholderAdActivity.class, shown).setup();
        if (clickDownloadBar) {
            ArrayList<View> bar = new ArrayList<>();
            // Collects views whose text contains the download label; get(0) throws if the ad
            // screen has no such bar.
            ad.get().getWindow().getDecorView().findViewsWithText(bar, "立即下载", View.FIND_VIEWS_WITH_TEXT);
            bar.get(0).performClick();
        }
        // Playback must end within these 5000 ms of looper time, since complete and reward are
        // expected before close.
        idle(5000);
        // The lifecycle is driven in Android's order, and tearing the screen down is what the test
        // expects to end in the close tag.
        ad.pause().stop().destroy();
    }

    @Test
    public void rewardVideoIsDeliveredAfter500msThenShownAndRewarded() {
        // A one-slot array lets the anonymous listener hand the ad back, as it cannot assign a
        // local variable.
        final RewardVideoAd[] loaded = new RewardVideoAd[1];
        GameSdk.getAdManager().loadRewardVideoAd(rewardDto("901", "u1"), new AdLoader.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                calls.add("error " + code);
            }

            @Override
            public void onRewardVideoAdLoad(RewardVideoAd ad) {
                loaded[0] = ad;
            }
        });
        // 799 ms is 1 ms short of the 300 ms answer plus the 500 ms delivery delay.
        idle(300 + 499);
        assertNull("the ad network answered after 300 ms; delivery waits 500 ms more", loaded[0]);
        // The last millisecond reaches 800 ms, when the ad must arrive.
        idle(1);
        assertTrue(loaded[0] != null);
        loaded[0].setInteractionCallback(new RewardVideoAd.RewardVideoInteractionCallback() {
            public void onAdShow() { calls.add("show"); }
            public void onAdVideoBarClick() { calls.add("bar"); }
            public void onAdClose() { calls.add("close"); }
            public void onVideoComplete() { calls.add("complete"); }
            public void onVideoError() { calls.add("video error"); }
            public void onRewardVerify(boolean verify, int amount, String name) { calls.add("reward " + verify + " " + amount + " " + name); }
            public void onSkippedVideo() { calls.add("skip"); }
        });
        // Set before the show, because the expected list starts with "idle", ahead of "show".
        loaded[0].setDownloadCallback(new com.ss.union.sdk.ad.callback.AdDownloadCallback() {
            public void onIdle() { calls.add("idle"); }
            public void onDownloadActive(long total, long current, String file, String app) { calls.add("active " + file); }
            public void onDownloadPaused(long total, long current, String file, String app) { calls.add("paused"); }
            public void onDownloadFailed(long total, long current, String file, String app) { calls.add("failed"); }
            public void onDownloadFinished(long total, String file, String app) { calls.add("finished"); }
            public void onInstalled(String file, String app) { calls.add("installed"); }
        });
        loaded[0].showRewardVideoAd(game);
        watchAd(true);
        // Trace: idle on registration, show, the bar click, a download named after code 901, its
        // finish, video end, the reward from rewardDto, then close.
        assertEquals(Arrays.asList("idle", "show", "bar", "active placeholder_901.apk", "finished", "complete",
                "reward true 5 金币", "close"), calls);
    }

    @Test
    public void emptyCodeIdOrUserIdIsRefusedBeforeAnyRequest() {
        AdLoader.RewardVideoAdListener listener = new AdLoader.RewardVideoAdListener() {
            public void onError(int code, String message) { calls.add("error"); }
            public void onRewardVideoAdLoad(RewardVideoAd ad) { calls.add("load"); }
        };
        // An empty code id, an empty user id and a null code id must each throw
        // IllegalArgumentException at once; fail runs only when a call returns normally.
        for (RewardVideoAdDTO dto : Arrays.asList(rewardDto("", "u1"), rewardDto("901", ""), rewardDto(null, "u1"))) {
            try {
                GameSdk.getAdManager().loadRewardVideoAd(dto, listener);
                fail("accepted " + dto.codeID + "/" + dto.userID);
            } catch (IllegalArgumentException expected) {
            }
        }
        // Two seconds of looper time show that no late callback arrives for the refused calls.
        idle(2000);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void fullScreenVideoLoadsAndPlaysToTheEnd() {
        FullScreenVideoAdDTO dto = new FullScreenVideoAdDTO();
        dto.context = game;
        dto.codeID = "902";
        dto.expectedImageSize = new LGBaseConfigAdDTO.ExpectedImageSize(1080, 1920);
        final FullScreenVideoAd[] loaded = new FullScreenVideoAd[1];
        GameSdk.getAdManager().loadFullScreenVideoAd(dto, new AdLoader.FullScreenVideoAdListener() {
            public void onError(int code, String message) { calls.add("error " + code); }
            public void onFullScreenVideoAdLoad(FullScreenVideoAd ad) { loaded[0] = ad; }
        });
        // 800 ms covers the same 300 ms answer plus 500 ms delivery; if nothing was delivered, the
        // next line throws.
        idle(800);
        loaded[0].setInteractionCallback(new FullScreenVideoAd.FullScreenInteractionCallback() {
            public void onAdShow() { calls.add("show"); }
            public void onAdVideoBarClick() { calls.add("bar"); }
            public void onAdClose() { calls.add("close"); }
            public void onVideoComplete() { calls.add("complete"); }
            public void onSkippedVideo() { calls.add("skip"); }
        });
        loaded[0].showFullScreenVideoAd(game);
        watchAd(false);
        // Without the bar click and with no reward step, only show, complete and close are logged.
        assertEquals(Arrays.asList("show", "complete", "close"), calls);
    }

    @Test
    public void nativeAdsRegisterViewsReportClicksAndDislike() {
        BannerAdDTO dto = new BannerAdDTO();
        dto.context = game;
        dto.codeID = "903";
        // Two ads are asked for; titles are numbered from 1, so the ad at index 1 must end with
        // "#2".
        dto.requestAdCount = 2;
        dto.expectedImageSize = new LGBaseConfigAdDTO.ExpectedImageSize(600, 300);
        final List<NativeAd> ads = new ArrayList<>();
        GameSdk.getAdManager().loadNativeAd(dto, new AdLoader.NativeAdListener() {
            public void onError(int code, String message) { calls.add("error " + code); }
            public void onNativeAdLoad(List<NativeAd> list) { ads.addAll(list); }
        });
        idle(300);
        assertEquals(2, ads.size());
        NativeAd ad = ads.get(1);
        assertTrue(ad.getTitle(), ad.getTitle().contains("903") && ad.getTitle().endsWith("#2"));
        FrameLayout container = new FrameLayout(game);
        View button = new View(game);
        container.addView(button);
        // "show" is expected before the click, so registering the views reports the show.
        ad.registerViewForInteraction(container, button, new NativeAd.NativeInteractionCallback() {
            public void onAdClicked(View view, NativeAd clicked) { calls.add("click " + clicked.getTitle().endsWith("#2")); }
            public void onAdCreativeClick(View view, NativeAd clicked) { calls.add("creative"); }
            public void onAdShow(NativeAd shown) { calls.add("show"); }
        });
        // A click on the registered button inside the container yields "click true", proving the
        // callback gets the same ad.
        button.performClick();
        com.ss.union.sdk.ad.dislike.DislikeDialog dislike = ad.getDislikeDialog(game);
        dislike.setDislikeInteractionCallback(dislikeCallback());
        dislike.showDislikeDialog();
        // Position 1 picks the second reason, logged with its position and text.
        clickItem(1);
        assertEquals(Arrays.asList("show", "click true", "dislike 1 内容重复"), calls);
    }

    private TTAdDislike.DislikeInteractionCallback dislikeCallback() {
        return new TTAdDislike.DislikeInteractionCallback() {
            public void onCancel() { calls.add("dislike cancel"); }
            public void onSelected(int position, String value) { calls.add("dislike " + position + " " + value); }
        };
    }

    private static void clickItem(int position) {
        // Takes the newest dialog Robolectric recorded; initSdk's reset keeps it to this test's
        // dialogs.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        // Zero milliseconds runs the tasks the click posted without moving the clock.
        idle(0);
    }

    @Test
    public void expressAdIsAddedOnRenderAndRemovedOnDislike() {
        // The accepted size is in dp: render reports 300.0x60.0, and the view's width is 300 times
        // the screen density.
        AdSlot slot = new AdSlot.Builder().setCodeId("904").setImageAcceptedSize(300, 60).build();
        final List<TTNativeExpressAd> ads = new ArrayList<>();
        GameSdk.getAdManager().loadNativeExpressAd(game, slot, new com.bytedance.sdk.openadsdk.TTAdNative.NativeExpressAdListener() {
            public void onError(int code, String message) { calls.add("error " + code); }
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) { ads.addAll(list); }
        });
        idle(300);
        final View[] rendered = new View[1];
        GameSdk.getAdManager().showNativeExpressAd(game, ads.get(0), new TTNativeExpressAd.ExpressAdInteractionListener() {
            public void onAdClicked(View view, int type) { calls.add("click"); }
            public void onAdShow(View view, int type) { calls.add("show"); }
            public void onRenderFail(View view, String message, int code) { calls.add("fail " + code); }
            public void onRenderSuccess(View view, float width, float height) { rendered[0] = view; calls.add("render " + width + "x" + height); }
        }, dislikeCallback());
        // Runs the posted work that renders the ad and adds it to the screen.
        idle(0);
        ViewGroup content = game.findViewById(android.R.id.content);
        assertSame(content, rendered[0].getParent());
        float density = game.getResources().getDisplayMetrics().density;
        // A tolerance of 1 absorbs rounding of 300 dp to pixels.
        assertEquals(Math.round(300 * density), rendered[0].getLayoutParams().width, 1);
        // The long click opens the dislike dialog; choosing item 0 must detach the view, so its
        // parent becomes null.
        rendered[0].performLongClick();
        clickItem(0);
        assertNull(rendered[0].getParent());
        assertEquals(Arrays.asList("render 300.0x60.0", "show", "dislike 0 不感兴趣"), calls);
    }

    private SplashAdListener splashListener(final TTSplashAd[] loaded) {
        return new SplashAdListener() {
            // The group rules report through this method with a numeric code and message, logged
            // as "code message".
            public void triggerSplashStrategy(int code, String message) { calls.add(code + " " + message); }
            public void onError(int code, String message) { calls.add("error " + code); }
            public void onSplashAdLoad(TTSplashAd ad) { calls.add("load"); loaded[0] = ad; }
            public void onTimeout() { calls.add("timeout"); }
        };
    }

    /** The server puts the app in a splash group; the SDK starts anew, as at a launch, and the config brings the group. */
    private void serverGroup(String group) throws Exception {
        // An earlier start's config answer still on its way would land after this one and overwrite it.
        for (int i = 0; i < 100 && NetworkClient.getInstance().getClient().dispatcher().runningCallsCount() > 0; i++) {
            // Sleeps in real time, as the HTTP calls run on other threads; after 100 rounds, about
            // 3 s, it goes on anyway.
            Thread.sleep(30);
        }
        // Set before the restart so the config request made by the new SDK returns this group.
        ConfigEndpoints.splashGroup = group;
        restartSdk();
        // Polls until the stored splash config equals the JSON with this group; each round runs 50
        // ms of looper time and sleeps 30 ms so the answer can post back; it gives up silently
        // after 100 rounds.
        for (int i = 0; i < 100 && !SdkConfigStore.getInstance().getSplashStrategyConfig().getConfig()
                .equals("{\"enable\":true,\"group\":\"" + group + "\"}"); i++) {
            idle(50);
            Thread.sleep(30);
        }
    }

    @After
    public void serverGroupAgain() {
        // The group is a static server field shared by all tests, so it goes back to B3, the group
        // splash tests expect.
        ConfigEndpoints.splashGroup = "B3";
    }

    private void splash(int times) {
        for (int i = 0; i < times; i++) {
            // Every load uses code 905, a 3000 timeout and a fresh result slot; 300 ms of looper
            // time lets the answer arrive.
            GameSdk.getAdManager().loadStrategySplashAd(game, new AdSlot.Builder().setCodeId("905").build(), 3000,
                    splashListener(new TTSplashAd[1]));
            idle(300);
        }
    }

    @Test
    public void strategySplashAdIsShownAsAWindowUntilSkipped() throws Exception {
        final TTSplashAd[] loaded = new TTSplashAd[1];
        serverGroup("B3");
        GameSdk.getAdManager().loadStrategySplashAd(game, new AdSlot.Builder().setCodeId("905").build(), 3000, splashListener(loaded));
        idle(300);
        GameSdk.getAdManager().showSplashAd(game, loaded[0], new TTSplashAd.AdInteractionListener() {
            public void onAdClicked(View view, int type) { calls.add("click"); }
            public void onAdShow(View view, int type) { calls.add("show"); }
            public void onAdSkip() { calls.add("skip"); }
            public void onAdTimeOver() { calls.add("time over"); }
        });
        idle(0);
        View splash = loaded[0].getSplashView();
        // Showing in group B3 attaches the splash view to a window.
        assertTrue(splash.isAttachedToWindow());
        ((ViewGroup) splash).getChildAt(1).performClick();
        idle(0);
        // A click on the view's second child skips the splash and must detach the view.
        assertFalse(splash.isAttachedToWindow());
        assertEquals(Arrays.asList("load", "show", "skip"), calls);
    }

    @Test
    public void splashGroupsLoadOncePerDayFirstCallOfDayEveryCallOrNever() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Day boundaries of the splash rules are checked in Beijing time; the finally block
        // restores the zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            splashRules();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void splashRules() throws Exception {
        // A fresh SDK with no config yet, so the first load gets error 1005.
        restartSdk();
        splash(1); // before the config arrives
        serverGroup("A");
        splash(1);
        serverGroup("B1");
        splash(2);
        serverGroup("B2");
        splash(3);
        serverGroup("B3");
        splash(2);
        // Trace: 1005 with no config; A never shows (1001); B1 loads then refuses (1002); B2 loads
        // only on the first call, refusing the 2nd and 3rd (1003); B3 loads every call.
        assertEquals(Arrays.asList("error 1005", "1001 当前分组不展示开屏广告", "load", "1002 今日已展示过开屏广告",
                "load", "1003 今日第2次启动，不再展示开屏广告", "1003 今日第3次启动，不再展示开屏广告", "load", "load"), calls);

        // A day later B1 and B2 load again, and B2 counts from the start.
        long yesterday = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
        // Moves both groups' saved timestamps back one day; commit writes synchronously, before
        // the restart reads them.
        GameSdkManager.getInstance().getSharedPreferences().edit().putLong("splash_b1_time", yesterday)
                .putLong("splash_b2_time", yesterday).commit();
        calls.clear();
        serverGroup("B1");
        splash(1);
        serverGroup("B2");
        splash(2);
        // B1 loads once again; B2 loads, then refuses the second call as the 2nd of the day, not
        // the 4th.
        assertEquals(Arrays.asList("load", "load", "1003 今日第2次启动，不再展示开屏广告"), calls);
    }

    @Test
    public void storagePermissionIsAskedOnce() {
        // Drains intents left from setup so the next started activity is the permission request;
        // the body is empty on purpose.
        while (shadowOf(game).getNextStartedActivity() != null) {
        }
        GameSdk.requestPermissionIfNecessary(game);
        Intent asked = shadowOf(game).getNextStartedActivity();
        // The request intent must name exactly one permission, write access to external storage.
        assertEquals(Collections.singletonList("android.permission.WRITE_EXTERNAL_STORAGE"),
                Arrays.asList(asked.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        shadowOf(game.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // Once granted, the second call must start nothing.
        GameSdk.requestPermissionIfNecessary(game);
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
