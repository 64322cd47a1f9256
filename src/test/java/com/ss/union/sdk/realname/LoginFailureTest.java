package com.ss.union.sdk.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.AppConfig;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.LGLoginCallback;
import com.ss.union.login.sdk.model.User;
import com.ss.union.server.SdkServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * A failed login and the device's real-name check. The check's first 10 minutes are counted once per process, so this
 * class has a sandbox of its own (the extra instrumented package only sets it apart).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.ss.union.server", "com.ss.union.sdk.realname.callback"})
public class LoginFailureTest {
    /** 2030-06-15 12:00 in Beijing. */
    private static final long NOON = 1907726400000L;
    private Object result;

    @BeforeClass
    public static void startServer() {
        SdkServer.start();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    /** The game calls loginNormal and the player closes the login page: the login fails. */
    private void loginAndClose(Application app, Activity game) throws Exception {
        result = null;
        GameSdk.loginNormal(game, new LGLoginCallback() {
            @Override
            public void onSuccess(User user) {
                result = user;
            }

            @Override
            public void onFail(LGException e) {
                result = e;
            }
        });
        Activity entry = Robolectric.buildActivity(MobileActivity.class, next(app, 9)).setup().get();
        Intent pageIntent = shadowOf(entry).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(MobileActivity.class, pageIntent).setup().get();
        View close = null;
        for (int i = 0; i < 300 && close == null; i++) { // the one-key page gives way to the phone page
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
            close = page.findViewById(com.mellenor.snakemerge.R.id.lg_btn_close);
        }
        Thread.sleep(550); // the pages drop taps closer than 500 ms
        close.performClick();
        shadowOf(entry).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(-1004, ((LGException) result).getError_code());
    }

    /** The next page of this number the SDK opened (replies come on other threads; others, e.g. announcements, are
     * passed over), or null. */
    private static Intent next(Application app, int pageNo) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (started.getIntExtra("page", 0) == pageNo) {
                    return started;
                }
            }
            Thread.sleep(30);
        }
        return null;
    }

    @Test
    public void failedLoginChecksTheDevice10MinutesAfterStartOrAtOnceLater() throws Exception {
        SystemClock.setCurrentTimeMillis(NOON);
        Application app = RuntimeEnvironment.getApplication();
        // the SDK made anew in the normal login mode (the login page), as LoginTest does
        Field instance = GameSdkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        GameSdk.init(app, new AppConfig.Builder().appID("164408").loginMode(2).mChannel("jrtt").showFailToast(false)
                .appName("蛇蛇大作战").debug(false).build());
        Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        for (int i = 0; i < 300 && !GameSdkManager.getInstance().getSharedPreferences().contains("real_name_config"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
        loginAndClose(app, game);
        ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
        assertNull(next(app, 17));
        // 10 minutes after start, the device (not real-named on the server) gets the real-name page
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals(100, next(app, 17).getBundleExtra("page_args").getInt("real_name_type"));
        while (next(app, 17) != null) { // the start's checks (the app's SDK and this one) opened it too
        }
        // the 10 minutes have passed: the next failed login checks the device at once
        loginAndClose(app, game);
        Intent page = next(app, 17);
        assertTrue(page != null && page.getBundleExtra("page_args").getInt("real_name_type") == 100);
    }
}
