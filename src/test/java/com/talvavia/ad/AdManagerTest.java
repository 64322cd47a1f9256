/*
 * Checks the failure limit on reward-video loading through the JavaScript bridge. The test starts
 * the game activity, initialises ads and cuts the network. It then expects three "not ready"
 * answers with no report, and a stop_load event by the fourth. Restored connectivity still gets
 * "0" inside the minute. After sixty seconds, one query plus a second of looper time turns the
 * answer into "1".
 */
package com.talvavia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bytedance.applog.AppLog;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The load-failure threshold, on the reward video the script asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * The test reads "1" from the bridge as ready and "0" as not ready.
     */
    private static String videoReady() throws Exception {
        return Cocos2dxJavascriptJavaBridge.callStaticMethod("com/mellenor/snakemerge/bridge/JSBridge", "call",
                "isVideoAdReady", "{\"scene_id\":\"t\"}");
    }

    private static boolean stopLoadReported() {
        // This matches the list's string form, so field order, spacing and a params object holding
        // only adProvider must all match exactly.
        return AppLog.recordedEvents.toString().contains("{\"event\":\"stop_load\",\"params\":{\"adProvider\":\"ohayoo\"}}");
    }

    @Test
    public void threeFailedLoadsStopLoadingForAMinuteAndReportIt() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        Cocos2dxJavascriptJavaBridge.callStaticMethod("com/mellenor/snakemerge/bridge/JSBridge", "call", "initADConfig", "{}");
        // Runs work posted during setup and init before the network is cut.
        ShadowLooper.idleMainLooper();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network reads as offline; the earlier value is kept in online to restore
        // later.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Drops events logged during setup, so only this test's events can match.
        AppLog.recordedEvents.clear();

        for (int i = 0; i < 3; i++) {
            assertEquals("0", videoReady());
            // Advancing the main looper a second lets the query's posted load attempt run and
            // fail.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertFalse(stopLoadReported());
        }
        assertEquals("0", videoReady());
        assertTrue(AppLog.recordedEvents.toString(), stopLoadReported());

        // back online, but still stopped within the minute
        shadowOf(cm).setActiveNetworkInfo(online);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("0", videoReady());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("0", videoReady());

        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // The answer here is not checked, since this first query after the minute only starts a
        // fresh load.
        videoReady();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("1", videoReady());
        // use it up, so no loaded ad is left behind
        Cocos2dxJavascriptJavaBridge.callStaticMethod("com/mellenor/snakemerge/bridge/JSBridge", "call",
                "showVideoAd", "{\"scene_id\":\"t\"}");
        // Lets the work posted by showVideoAd run before the test ends.
        ShadowLooper.idleMainLooper();
    }
}
