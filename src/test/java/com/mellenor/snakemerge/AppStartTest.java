/*
 * Checks the app's cold start. The application class is checked, and the launcher intent must
 * resolve to SplashActivity. The splash's permission requests are then answered one batch at a
 * time, followed by the game activity it opens. Two passes over the started intents, with 10 s of
 * looper time between them, give the server config and splash ad time to run. Intents other than
 * permission requests are scanned for the first AppActivity. After checking the names asked and
 * their order, the test builds the game activity and checks that the splash is finishing and that
 * AppActivity.getActivity returns the new instance.
 */
package com.mellenor.snakemerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.mellenor.snakemerge.advertise.SplashActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsSplashAsksPermissionsInTurnThenOpensGame() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SMApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        List<String> asked = new ArrayList<>();
        Intent game = null;
        Intent started;
        // once the server's config is in, a splash ad plays before the game opens
        for (int pass = 0; pass < 2; pass++, ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)) {
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                    // Only the first AppActivity intent is kept; other started activities are
                    // skipped.
                    game = game == null && AppActivity.class.getName().equals(started.getComponent().getClassName()) ? started : game;
                    continue;
                }
                String[] names = started.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                asked.addAll(Arrays.asList(names));
                // Granting before answering keeps later permission checks consistent with the
                // result delivered.
                shadowOf(app).grantPermissions(names);
                shadowOf(splash).receiveResult(started, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
                ShadowLooper.idleMainLooper();
            }
        }
        assertEquals(Arrays.asList("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"), asked);
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());

        Activity gameActivity = Robolectric.buildActivity(AppActivity.class, game).setup().get();
        // One second of looper time lets the splash finish after the game has started.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        assertEquals(gameActivity, AppActivity.getActivity());
    }
}
