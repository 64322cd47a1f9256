/*
 * Checks that the interstitial slot loads only when the script's grade list names ohayoo_inter
 * with a grade above zero. It also checks that turning the ad manager's switch off makes a check
 * report not ready and a show fail at once. Each case re-initialises AdManager with a config
 * parsed from a grade list, then asks for readiness twice with a second of looper time between, so
 * a load started by the first check can finish.
 */
package com.mellenor.snakemerge.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.mellenor.snakemerge.SMApplication;
import com.mellenor.snakemerge.advertise.interstitial.InterstitialConfig;
import com.talvavia.ad.InterstitialAdManager;
import com.talvavia.ad.listener.ShowCallback;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The script's interstitial weights and the server switch decide which ads the framework uses.
 */
@RunWith(RobolectricTestRunner.class)
public class AdWeightsTest {
    private Activity game;

    /**
     * A null list passes a null config. Otherwise the list is wrapped under the key
     * intertitial_grade, spelled as InterstitialConfig reads it, and parsed by Gson.
     */
    private void setUpWith(String grades) {
        InterstitialConfig config = grades == null ? null
                : new Gson().fromJson("{\"intertitial_grade\":" + grades + "}", InterstitialConfig.class);
        AdManager.initWeAd(SMApplication.getInstance(), AdEventRouter.getInstance(), config);
    }

    private boolean interstitialLoads() {
        // The first check only starts a load. The answer that counts is the second one, after one
        // second of main-looper time.
        AdHelper.checkInterstitial(game);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return AdHelper.checkInterstitial(game);
    }

    @Test
    public void gradesNameTheInterstitialAndZeroOrAbsentLeavesNone() {
        game = Robolectric.buildActivity(AppActivity.class).setup().get();

        setUpWith(null);
        assertFalse(interstitialLoads());
        // A grade of 0 leaves ohayoo_inter out, even though another entry has a grade.
        setUpWith("[{\"id\":\"ohayoo_inter\",\"grade\":0},{\"id\":\"native\",\"grade\":30}]");
        assertFalse(interstitialLoads());
        // Entry order does not matter: grade 10 for ohayoo_inter, listed second, is enough for a
        // load.
        setUpWith("[{\"id\":\"native\",\"grade\":30},{\"id\":\"ohayoo_inter\",\"grade\":10}]");
        assertTrue(interstitialLoads());

        // the switch closes every ad slot: not ready, and a show fails at once
        InterstitialAdManager.getInstance().setAdSwitch(false);
        final String[] failed = new String[1];
        ShowCallback callback = new ShowCallback() {
            @Override
            public void onSuccess(String tag) {
            }

            @Override
            public void onFail(String tag, String msg) {
                failed[0] = msg;
            }
        };
        try {
            assertFalse(AdHelper.checkInterstitial(game));
            AdHelper.showInterstitial(game, callback);
            assertEquals("广告播放失败", failed[0]);
        } finally {
            // The switch is reopened in finally so that a failed assertion cannot leave the shared
            // singleton's switch closed for the later show or for other tests.
            InterstitialAdManager.getInstance().setAdSwitch(true);
        }
        // use up the loaded ad
        AdHelper.showInterstitial(game, callback);
        // Runs the show's posted work before the test ends.
        ShadowLooper.idleMainLooper();
    }
}
