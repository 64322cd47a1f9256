package com.ss.union.sdk.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.mellenor.snakemerge.advertise.SplashActivity;
import com.mellenor.snakemerge.bridge.JSBridge;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.SdkConfigStore;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.callback.LGLoginCallback;
import com.ss.union.login.sdk.model.User;
import com.mellenor.snakemerge.verify.AdultVerifier;
import java.util.Arrays;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.listener.RealNameAuthListener;
import com.ss.union.sdk.realname.callback.DeviceRealNameCallback;
import com.ss.union.sdk.realname.callback.AntiAddictionCallback;
import com.ss.union.sdk.realname.model.AntiAddictionInfo;
import com.ss.union.sdk.realname.result.AntiAddictionCallbackResult;
import com.ss.union.server.RealNameEndpoints;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Real-name and anti-addiction on the running app against the server stand-in. The SDK starts once per class loader,
 * so this class has a sandbox of its own (the extra instrumented package only sets it apart), and its tests run in
 * name order on one app: the device check 10 minutes after start, the API before login, then logins.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(instrumentedPackages = {"com.ss.union.server", "com.ss.union.sdk.realname.model"})
public class RealNameTest {
    /** 2030-06-15 12:00 in Beijing. */
    private static final long NOON = 1907726400000L;
    private static ActivityController<AppActivity> game;
    private static Application firstApp;
    private static Activity entry;
    private static Intent pageIntent;
    private static final List<Integer> errnos = Collections.synchronizedList(new ArrayList<Integer>());

    @BeforeClass
    public static void startServer() {
        SdkServer.start();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    /** Starts the app from the launcher once, waits for the SDK's config, and registers the game's anti-addiction callback. */
    private static Application started() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (game == null) {
            firstApp = app;
            nextNoon();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Intent started;
                while (game == null && (started = shadowOf(app).getNextStartedActivity()) != null) {
                    if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                        String[] names = started.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                        shadowOf(app).grantPermissions(names);
                        shadowOf(splash).receiveResult(started, Activity.RESULT_OK, new Intent()
                                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
                    } else if (started.getComponent().getClassName().equals(AppActivity.class.getName())) {
                        game = Robolectric.buildActivity(AppActivity.class, started).setup();
                        Cocos2dxJavascriptJavaBridge.callStaticMethod("com/mellenor/snakemerge/bridge/JSBridge", "call", "initADConfig", "{}");
                    }
                }
                if (game != null && GameSdkManager.getInstance().getSharedPreferences().contains("real_name_config")) {
                    break;
                }
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            GameSdk.getRealNameManager().setAntiAddictionGlobalCallback(new AntiAddictionCallback() {
                @Override
                public void onTriggerAntiAddiction(AntiAddictionCallbackResult result) {
                    errnos.add(result.getErrNo());
                }
            });
            while (shadowOf(app).getNextStartedActivity() != null) {
                // the start-up pages (announcements) are not this test's
            }
        }
        foreground(firstApp, true); // the player is in the game (Robolectric resets the process list per test)
        return app;
    }

    /** Waits (idling the main looper) for the next page the SDK opens. */
    private static Intent nextPage(Application app) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            // Robolectric makes the application anew for each test; the SDK keeps the first one
            for (Object starter : new Object[]{app, firstApp, game.get()}) {
                Intent started = starter instanceof Activity ? shadowOf((Activity) starter).getNextStartedActivity()
                        : shadowOf((Application) starter).getNextStartedActivity();
                if (started != null) {
                    return started;
                }
            }
            Thread.sleep(25);
        }
        return null;
    }

    private static int realNameType(Intent page) {
        assertEquals(MobileActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(17, page.getIntExtra("page", 0));
        return page.getBundleExtra("page_args").getInt("real_name_type");
    }

    /** Opens the page the SDK started (its entry instance starts it for a result). */
    private static Activity open(Intent started) {
        entry = Robolectric.buildActivity(MobileActivity.class, started).setup().get();
        pageIntent = shadowOf(entry).getNextStartedActivity();
        return Robolectric.buildActivity(MobileActivity.class, pageIntent).setup().get();
    }

    /** Fills the page in and submits it. */
    private static Activity submit(Activity page, String name, String idNumber) {
        ((EditText) page.findViewById(com.mellenor.snakemerge.R.id.lg_rl_name_et)).setText(name);
        ((EditText) page.findViewById(com.mellenor.snakemerge.R.id.lg_rl_card_et)).setText(idNumber);
        page.findViewById(com.mellenor.snakemerge.R.id.lg_submit_fl).performClick();
        return page;
    }

    /** Waits for the page to finish and hands its result to the entry instance, as Android does. */
    private static void finished(Activity page) throws Exception {
        for (int i = 0; i < 200 && !page.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(page.isFinishing());
        shadowOf(entry).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Fixes the clock at 12:00 Beijing time of the next day. */
    private static void nextNoon() {
        long day = 86400000L;
        long now = ShadowSystem.currentTimeMillis();
        SystemClock.setCurrentTimeMillis(now < NOON ? NOON : NOON + ((now - NOON) / day + 1) * day);
    }

    private static void foreground(Application app, boolean foreground) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    private static AntiAddictionInfo record() throws Exception {
        String saved = SdkConfigStore.getInstance().getAntiAddictionInfo();
        return AntiAddictionInfo.fromJson(saved.isEmpty() ? null : new JSONObject(saved));
    }

    @Test
    public void deviceCheckTenMinutesAfterStartOpensThePageThenAMinorsCountdownPausesInTheBackground() throws Exception {
        Application app = started();
        // not logged in: the device is checked 10 minutes after start; the server knows no real name for it
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        Intent page = nextPage(app);
        assertEquals(100, realNameType(page));
        // a child's ID number: the device is real-named as a minor, who gets 90 minutes
        finished(submit(open(page), "张小明", "110101201503010023"));
        for (int i = 0; i < 200 && record().remainingTime != RealNameEndpoints.MINOR_MINUTES; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(SdkConfigStore.getInstance().getRealNameInfo().contains("\"real_name_valid\":true,\"is_adult\":false"));
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        // to the background: the countdown stops and the time left is saved in minutes
        foreground(app, false);
        game.pause().stop();
        assertEquals(60, record().remainingTime);
        ShadowLooper.idleMainLooper(3, TimeUnit.HOURS);
        assertTrue(errnos.isEmpty());
        foreground(app, true);
        game.restart().resume();
        ShadowLooper.idleMainLooper(59, TimeUnit.MINUTES);
        assertTrue(errnos.isEmpty());
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertEquals(Collections.singletonList(-5001), errnos);
    }

    @Test
    public void gameApiBeforeLoginAnswersTheDeviceStateAndRefusesThePageAsDoesTheScriptsAgeCheck() throws Exception {
        started();
        // nothing saved for this device: the server is asked, and its answer is saved for the next call
        SdkConfigStore.getInstance().saveRealNameInfo("");
        RealNameEndpoints.birthDates.put("did:" + AppLog.getDid(), new GregorianCalendar(1990, 0, 1)); // an adult
        final List<Object> answers = Collections.synchronizedList(new ArrayList<Object>());
        GameSdk.getRealNameManager().checkDeviceRealName(new DeviceRealNameCallback() {
            @Override
            public void onSuc(boolean realNameValid, boolean isAdult) {
                answers.add(realNameValid + "," + isAdult);
            }

            @Override
            public void onFail(int code, String message) {
                answers.add(code);
            }
        });
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals("true,true", answers.get(0));
        assertTrue(SdkConfigStore.getInstance().getRealNameInfo().contains(AppLog.getDid()));
        // the page needs a logged-in user in the app's login mode
        GameSdk.getRealNameManager().realNameAuth(game.get(), new RealNameAuthListener() {
            @Override
            public void onSuccess(boolean validated, boolean adult) {
                answers.add("page");
            }

            @Override
            public void onFail(LGException exception) {
                answers.add(exception.getError_code());
            }
        });
        assertEquals(-4001, answers.get(1));
        // the script's own age check runs the same call and hears of the failure
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        JSBridge.call("showThirdVerify", "{\"pid\":7}");
        ShadowLooper.idleMainLooper();
        String event = Cocos2dxJavascriptJavaBridge.evaluated.toString();
        assertTrue(event, event.contains("\"pid\":7") && event.contains("\"code\":0") && event.contains("请先登录"));
        RealNameEndpoints.birthDates.clear();
        SdkConfigStore.getInstance().saveRealNameInfo("");
    }
    /** The game logs in as a game developer does, answering (or closing) the real-name page if one opens; returns what the
     * login callback got. */
    private static Object login(boolean close) throws Exception {
        final List<Object> result = Collections.synchronizedList(new ArrayList<Object>());
        Thread.sleep(1100); // the SDK drops calls closer than a second
        // the game's screen of this test (Robolectric makes the application anew for each test)
        GameSdk.loginNormal(Robolectric.buildActivity(AppActivity.class).setup().get(), new LGLoginCallback() {
            @Override
            public void onSuccess(User user) {
                result.add(user);
            }

            @Override
            public void onFail(LGException e) {
                result.add(e);
            }
        });
        Intent page = nextPage(RuntimeEnvironment.getApplication());
        if (page != null) {
            assertEquals(102, realNameType(page));
            Activity form = open(page);
            if (close) {
                form.findViewById(com.mellenor.snakemerge.R.id.lg_rl_close).performClick();
            }
            finished(close ? form : submit(form, "李小红", "110101201206160033"));
        }
        for (int i = 0; i < 200 && result.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return result.get(0);
    }

    @Test
    public void guestLoginWaitsForTheRealNamePageThenAMinorPlays90MinutesAndNotAt22() throws Exception {
        started();
        nextNoon();
        errnos.clear();
        // the server's config requires a real name: the guest's login waits for the page (a child born 2012-06-16)
        User user = (User) login(false);
        assertTrue(user.is_identify_validated);
        assertFalse(user.is_adult);
        assertEquals(RealNameEndpoints.MINOR_MINUTES, record().remainingTime);
        ShadowLooper.idleMainLooper(89, TimeUnit.MINUTES);
        assertTrue(errnos.isEmpty());
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertEquals(Collections.singletonList(-5001), errnos);
        // 22:00: a minor may not play at night
        ShadowLooper.idleMainLooper(9, TimeUnit.HOURS);
        assertEquals(Arrays.asList(-5001, -5002), errnos);
    }

    @Test
    public void guestWhoClosesTheRealNamePageAtLoginPlays60MinutesUnverifiedThenGetsTheGuestCode() throws Exception {
        started();
        nextNoon();
        errnos.clear();
        RealNameEndpoints.birthDates.clear();
        // the server's config requires a real name; the guest closes the page and plays on the device's countdown
        assertFalse(((User) login(true)).is_identify_validated);
        ShadowLooper.idleMainLooper(59, TimeUnit.MINUTES);
        assertTrue(errnos.isEmpty());
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertEquals(Collections.singletonList(-5004), errnos);
    }

    @Test
    public void unverifiedGuestPlays60MinutesAndTheGamesAgeCheckRunsTheRealNamePage() throws Exception {
        started();
        nextNoon();
        errnos.clear();
        RealNameEndpoints.birthDates.clear();
        SdkConfigStore.getInstance().setRealNameConfig("{\"required\":false}");
        User user = (User) login(false);
        assertFalse(user.is_identify_validated);
        ShadowLooper.idleMainLooper(59, TimeUnit.MINUTES);
        assertTrue(errnos.isEmpty());
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertEquals(Collections.singletonList(-5004), errnos);
        // the script asks for the player's age: the SDK's page, an adult's ID number, the answer to the script
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        JSBridge.call("showThirdVerify", "{\"pid\":9}");
        Intent page = nextPage(RuntimeEnvironment.getApplication());
        assertEquals(108, realNameType(page));
        Activity form = open(page);
        // submit waits for a name and an ID number of the right form, whatever the player focuses or deletes
        EditText name = form.findViewById(com.mellenor.snakemerge.R.id.lg_rl_name_et);
        EditText card = form.findViewById(com.mellenor.snakemerge.R.id.lg_rl_card_et);
        View submitButton = form.findViewById(com.mellenor.snakemerge.R.id.lg_submit_fl);
        name.requestFocus();
        name.setText("王大力");
        card.requestFocus();
        card.setText("1101011980");
        assertFalse(submitButton.isEnabled());
        card.setText("110101198001010010");
        assertTrue(submitButton.isEnabled());
        card.setText("11010119800101001");
        assertFalse(submitButton.isEnabled());
        card.setText("11010119800101001Y");
        name.requestFocus();
        card.requestFocus();
        name.setText("王大力");
        assertFalse(submitButton.isEnabled());
        TextView error = form.findViewById(com.mellenor.snakemerge.R.id.lg_card_error_tv);
        submit(form, "王大力", "11010119800101001Y"); // not an ID number's form
        assertEquals("填写格式不正确", error.getText().toString());
        submit(form, "王大力", "110101198001010011"); // the form is right, the check digit is not: the server refuses it
        for (int i = 0; i < 200 && !error.getText().toString().contains("身份证号码有误"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(error.getText().toString().contains("身份证号码有误"));
        assertFalse(form.isFinishing());
        finished(submit(form, "王大力", "110101198001010010"));
        String event = Cocos2dxJavascriptJavaBridge.evaluated.toString();
        assertTrue(event, event.contains("\"code\":200") && event.contains("\"is_adult\":" + AdultVerifier.OverAdult)
                && event.contains("\"age\":" + AdultVerifier.NoneAge));
    }
}
