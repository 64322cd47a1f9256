/*
 * Launches the app twice through its launcher intent. The first launch only waits until the
 * server's splash strategy is enabled, then drains what it started and tracked. The second launch
 * must show a splash ad window, track four splash events through the show, click and skip, and
 * start AppActivity exactly once. The track codes collected during the splash are handed to the
 * game's script once, through JSBridge's getSplashTrack call.
 */
package com.mellenor.snakemerge.advertise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.mellenor.snakemerge.sdk.EventTracker;
import com.ss.union.game.sdk.SdkConfigStore;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    private static String script(String method) throws Exception {
        return Cocos2dxJavascriptJavaBridge.callStaticMethod("com/mellenor/snakemerge/bridge/JSBridge", "call", method, "");
    }

    private static SplashActivity launch(Application app) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    @Test
    public void launchAfterTheServersConfigShowsSplashAdTracksItAndOpensGameOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the first launch lets the server's config arrive: its splash group (B3) loads an ad at each launch
        launch(app);
        // Polls at most 100 rounds of 100 ms looper time plus a 30 ms real sleep, since the config
        // arrives from another thread. It stops as soon as the strategy is enabled.
        for (int i = 0; i < 100 && !SdkConfigStore.getInstance().getSplashStrategyConfig().isEnabled(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // The empty body just drains the started-activity queue, so the later check sees only
        // intents from the second launch.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // Reading the track empties it, as the last two assertions show, so the first launch's
        // codes are cleared here.
        script("getSplashTrack");
        EventTracker.events.clear();

        SplashActivity splash = launch(app);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(splash.getWindowManager())).getViews();
        // The last view added to the window manager is taken as the ad's window. Its second child
        // is the skip control.
        View ad = windows.get(windows.size() - 1);
        ad.performClick();
        ((ViewGroup) ad).getChildAt(1).performClick(); // 跳过
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[splash_ads_1, splash_ads_2, splash_ads_3, splash_ads_4]", EventTracker.events.toString());

        // the game opens once, though the skip and the timer after the show both lead there
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        List<String> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                started.add(intent.getComponent().getClassName());
            }
        }
        assertEquals("[" + AppActivity.class.getName() + "]", started.toString());
        // The splash finishes itself after handing over to the game.
        assertEquals(true, splash.isFinishing());

        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals("[1,2,3,4]", script("getSplashTrack"));
        // A second read returns the empty string, because each read consumes the codes.
        assertEquals("", script("getSplashTrack"));
    }
}
