package com.mellenor.snakemerge.advertise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.mellenor.snakemerge.sdk.EventTracker;
import com.ss.union.game.sdk.GameSdkManager;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    private static String script(String method) throws Exception {
        return Cocos2dxJavascriptJavaBridge.callStaticMethod("com/mellenor/snakemerge/bridge/JSBridge", "call", method, "");
    }

    @After
    public void strategyOff() {
        GameSdkManager.getInstance().saveSplashConfig("");
    }

    @Test
    public void launchShowsSplashAdThenOpensGameOnceAndScriptGetsItsHistoryOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        script("getSplashTrack");
        // the SDK's splash strategy lets every launch load an ad
        GameSdkManager.getInstance().saveSplashConfig("{\"enable\":true,\"group\":\"B3\"}");
        EventTracker.events.clear();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[splash_ads_1, splash_ads_2]", EventTracker.events.toString());

        // the placeholder ends after its few seconds; the splash closes and the game opens, once
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        List<String> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                started.add(intent.getComponent().getClassName());
            }
        }
        assertEquals("[" + AppActivity.class.getName() + "]", started.toString());
        assertEquals(true, splash.isFinishing());

        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals("[1,2,4]", script("getSplashTrack"));
        assertEquals("", script("getSplashTrack"));
    }
}
