/*
 * Drives the script's ad calls on a running AppActivity through the engine bridge. It checks the
 * replies, toasts, tracked keys, and the messages the bridge evaluates back into the script, which
 * are recorded in Cocos2dxJavascriptJavaBridge.evaluated. Before each test a fresh game gets an ad
 * config whose grade list names ohayoo_inter, and a load finishes within one second of looper
 * time. Each ad screen is a PlaceholderAdActivity started from the game. The test drives its
 * lifecycle by hand to play either a full watch or an early exit.
 */
package com.mellenor.snakemerge.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.openadsdk.PlaceholderAdActivity;
import com.mellenor.snakemerge.sdk.EventTracker;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The script's ad calls on the running game, as the engine stand-in makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBridgeTest {
    private Activity game;
    /**
     * Kept so that a test can pause, stop and destroy the first game and start another.
     */
    private ActivityController<AppActivity> gameController;

    private static String script(String method, String json) throws Exception {
        return Cocos2dxJavascriptJavaBridge.callStaticMethod("com/mellenor/snakemerge/bridge/JSBridge", "call", method, json);
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static String events() {
        // Returns the whole evaluated list as one string, so assertions can search it for JSON
        // fragments and print it on failure.
        return Cocos2dxJavascriptJavaBridge.evaluated.toString();
    }

    /** The ad screen the stand-in opened from the game, or null. */
    private ActivityController<PlaceholderAdActivity> adScreen() {
        Intent intent;
        // Consumes started intents in order and skips any that are not the ad screen. It builds
        // the first ad screen through setup, so its create and resume run.
        while ((intent = shadowOf(game).getNextStartedActivity()) != null) {
            if (PlaceholderAdActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildActivity(PlaceholderAdActivity.class, intent).setup();
            }
        }
        return null;
    }

    @Before
    public void startGameAndSetUpAds() throws Exception {
        gameController = Robolectric.buildActivity(AppActivity.class).setup();
        game = gameController.get();
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        // initADConfig answers with an empty string. The idle(0) that follows runs the tasks it
        // posted without moving the clock.
        assertEquals("", script("initADConfig",
                "{\"ad_config\":{\"intertitial_grade\":[{\"id\":\"ohayoo_inter\",\"grade\":80}]}}"));
        idle(0);
    }

    @Test
    public void rewardVideoIsReadyAfterLoadAndRewardsOnlyAWatchedVideo() throws Exception {
        // Nothing loaded yet: a toast, no event, and a load starts
        script("showVideoAd", "{\"scene_id\":\"revive\",\"pid\":5}");
        idle(0);
        assertEquals("视频广告播放失败", ShadowToast.getTextOfLatestToast());
        // The failed show starts a load, but nothing is ready at zero elapsed time. One second
        // later it is ready.
        assertEquals("0", script("isVideoAdReady", "{\"scene_id\":\"revive\"}"));
        assertEquals(null, adScreen());
        idle(1000);
        assertEquals("1", script("isVideoAdReady", "{\"scene_id\":\"revive\"}"));

        script("showVideoAd", "{\"scene_id\":\"revive\",\"pid\":7}");
        idle(0);
        ActivityController<PlaceholderAdActivity> screen = adScreen();
        idle(0);
        // Once the screen is up, a start message goes to the script with pid 3 and the scene. The
        // script's own pid 7 is held back until the video ends.
        assertTrue(events(), events().contains("\"pid\":3,\"scene_id\":\"revive\""));
        assertFalse(events(), events().contains("\"pid\":7"));
        // Six seconds of looper time plays the video through, so closing the screen afterwards
        // delivers the reward message carrying pid 7.
        idle(6000);
        screen.pause().stop().destroy();
        idle(0);
        assertTrue(events(), events().contains("\"pid\":7,\"scene_id\":\"revive\""));
        // the button's show and click are only tracked
        EventTracker.events.clear();
        assertEquals("", script("showVideoBt", "{\"scene_id\":\"revive\"}"));
        script("videoBtClick", "{\"scene_id\":\"revive\"}");
        // Each key is sent for the scene and again for scene 0: type 2 for the button's show, type
        // 3 for its click.
        assertEquals("[reward_ads_revive_2, reward_ads_0_2, reward_ads_revive_3, reward_ads_0_3]", EventTracker.events.toString());

        // Left early: skipped, no reward, a toast
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        // A readiness check for a new scene starts a load, which the following one-second idle
        // completes.
        script("isVideoAdReady", "{\"scene_id\":\"shop\"}");
        idle(1000);
        script("showVideoAd", "{\"scene_id\":\"shop\",\"pid\":9}");
        idle(0);
        screen = adScreen();
        // Only two seconds pass before the screen is finished, short of the six that counted as a
        // full watch above. So no pid 9 message arrives and a failure toast shows instead.
        idle(2000);
        screen.get().finish();
        screen.pause().stop().destroy();
        idle(0);
        assertFalse(events(), events().contains("\"pid\":9"));
        assertEquals("视频广告播放失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gameOpenedAgainSetsUpItsAdsAgain() throws Exception {
        // the player leaves the game and opens it again; its script sets up ads again
        gameController.pause().stop().destroy();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // An empty config is enough for the video below to load on the new game.
        script("initADConfig", "{}");
        idle(0);

        // as at the first start, one check loads a video, which then shows over the new game
        script("isVideoAdReady", "{\"scene_id\":\"revive\"}");
        idle(1000);
        assertEquals("1", script("isVideoAdReady", "{\"scene_id\":\"revive\"}"));
        script("showVideoAd", "{\"scene_id\":\"revive\",\"pid\":7}");
        idle(0);
        ActivityController<PlaceholderAdActivity> screen = adScreen();
        // Finishing before destroy closes the ad screen, so it does not outlive the test.
        screen.get().finish();
        screen.pause().stop().destroy();
        idle(0);
    }

    @Test
    public void interstitialNamedByGradesShowsWithStartAndEndEvents() throws Exception {
        script("isInterstitialReady", "{\"scene_id\":\"level\"}");
        idle(1000);
        assertEquals("1", script("isInterstitialReady", "{\"scene_id\":\"level\"}"));

        script("showInterstitial", "{\"scene_id\":\"level\",\"pid\":4}");
        idle(0);
        // The start message is evaluated when the show is called, before the screen is built. It
        // carries is_start true and is_native false for this graded interstitial.
        assertTrue(events(), events().contains("\"pid\":4,\"scene_id\":\"level\",\"is_start\":true,\"is_native\":false"));
        ActivityController<PlaceholderAdActivity> screen = adScreen();
        idle(0);
        // Once the screen has been set up, the matching end message follows with is_start false.
        assertTrue(events(), events().contains("\"pid\":4,\"scene_id\":\"level\",\"is_start\":false,\"is_native\":false"));
        screen.get().finish();
        screen.pause().stop().destroy();
        idle(0);
        // The shown ad is used up, so right after the show the check answers 0.
        assertEquals("0", script("isInterstitialReady", "{\"scene_id\":\"level\"}"));
    }
}
