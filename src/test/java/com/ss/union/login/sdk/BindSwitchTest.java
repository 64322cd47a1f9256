package com.ss.union.login.sdk;

import com.ss.union.server.ConfigEndpoints;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.AppConfig;
import com.ss.union.gamecommon.OneKeySettings;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.LGBindCallback;
import com.ss.union.login.sdk.callback.LGLoginCallback;
import com.ss.union.login.sdk.callback.LGSwitchAccountCallback;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.result.LGAccountSwitchResult;
import com.ss.union.server.SdkServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import app.account.core.AccountManager;
import lib.account.sdk.core.api.AccountApi;

/**
 * A guest binds a phone or a platform account, and a player switches account, as a game calls them through GameSdk;
 * the SDK's pages in MobileActivity are tapped like a player does, against the server and SDK stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class BindSwitchTest {
    private Object result;
    private Activity game;
    private MobileActivity entry, page;
    private Intent pageIntent;

    private final Callbacks callback = new Callbacks();

    /** One object for the three callbacks: the answer lands in result. */
    private class Callbacks implements LGLoginCallback, LGBindCallback, LGSwitchAccountCallback {
        @Override
        public void onSuccess(User user) {
            result = user;
        }

        @Override
        public void onFail(LGException e) {
            result = e;
        }
    }

    @BeforeClass
    public static void server() {
        SdkServer.start();
    }

    /**
     * The game starts with the SDK in silent mode (a guest logs in by itself); with a SIM number, the game gives the
     * carrier keys and the device's SIM holds that number.
     */
    private void start(String simNumber) throws Exception {
        if (simNumber != null) {
            ShadowTelephonyManager sim = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.TELEPHONY_SERVICE));
            sim.setLine1Number(simNumber);
            sim.setSimOperator("46000");
        }
        Field instance = GameSdkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppConfig.Builder config = new AppConfig.Builder().appID("164408").loginMode(1).mChannel("jrtt")
                .showFailToast(false).appName("蛇蛇大作战").debug(false);
        if (simNumber != null) {
            config.oneKeyLogin(new OneKeySettings().setCMSetting("300011", "cm-key"));
        }
        ConfigEndpoints.realNameRequired = false; // the server lets this app's players go without real-name
        GameSdk.init(RuntimeEnvironment.getApplication(), config.build());
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // the server's config asks for real-name; once it is in, these tests go without it
        SharedPreferences prefs = GameSdkManager.getInstance().getSharedPreferences();
        for (int i = 0; i < 100 && prefs.getString("real_name_config", "").isEmpty(); i++) {
            idle(50);
            Thread.sleep(30);
        }
    }

    /** Clears the last answer and lets the SDK's 1 s guard against quick repeated calls pass. */
    private void next() throws InterruptedException {
        result = null;
        Thread.sleep(1000); // wall clock
    }

    private User login() throws Exception {
        next();
        GameSdk.loginNormal(game, callback);
        openPage();
        return user();
    }

    /** Opens the SDK page a GameSdk call started, when it started one. */
    private void openPage() throws InterruptedException {
        idle(100);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        page = null;
        if (next != null && MobileActivity.class.getName().equals(next.getComponent().getClassName())) {
            entry = Robolectric.buildActivity(MobileActivity.class, next).setup().get();
            pageIntent = shadowOf(entry).getNextStartedActivity();
            page = Robolectric.buildActivity(MobileActivity.class, pageIntent).setup().get();
            idle(3500);
        }
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private Object await() throws InterruptedException {
        for (int i = 0; i < 300 && result == null; i++) {
            if (page != null && page.isFinishing() && !entry.isFinishing()) {
                shadowOf(entry).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
            }
            idle(50);
            Thread.sleep(30);
        }
        return result;
    }

    private User user() throws InterruptedException {
        Object got = await();
        assertTrue(String.valueOf(got), got instanceof User);
        return (User) got;
    }

    private int failure() throws InterruptedException {
        Object got = await();
        assertTrue(String.valueOf(got), got instanceof LGException);
        return ((LGException) got).getError_code();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(String id) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            View found = find(page.getWindow().getDecorView(), id);
            if (found != null) {
                return (T) found;
            }
            idle(50);
            Thread.sleep(30);
        }
        throw new AssertionError("no view " + id);
    }

    private static View find(View view, String id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() > 0 && id.equals(view.getResources().getResourceEntryName(view.getId()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void tap(String id) throws InterruptedException {
        View view = find(id);
        Thread.sleep(550); // the pages drop taps closer than 500 ms (wall clock)
        view.performClick();
        idle(100);
    }

    /** On the phone page: the number, its SMS code from the sign-in stand-in. */
    private void phoneAndCode(String number) throws InterruptedException {
        ((TextView) find("lg_et_input_phone")).setText(number);
        tap("lg_btn_next");
        ((TextView) find("lg_input_verify_code_edit_text")).setText(AccountApi.deliveredCodes.get("+86-" + number));
        idle(100);
    }

    @After
    public void realNameRequiredAgain() {
        ConfigEndpoints.realNameRequired = true;
    }

    @Test
    public void guestBindsAPhoneAndKeepsItsAccount() throws Exception {
        start(null);
        User guest = login();
        next();
        GameSdk.visitorBindAccount(game, callback);
        openPage();
        // no carrier service: the one-key bind page gave way to the phone page
        phoneAndCode("13800138000");
        User bound = user();
        assertEquals(guest.open_id, bound.open_id);
        assertEquals("APP_CLOUD_MOBILE", bound.login_type);
        assertFalse(GameSdk.isVisitor());
        assertEquals(bound.open_id, AccountManager.getInstance().getLastLoginUser().open_id);
    }

    /** A success answer without a readable user (what NetworkClient hands the code page) fails the bind with a code;
     * the guest stays logged in. */
    @Test
    public void unreadableBindAnswerFailsWithACode() throws Exception {
        start(null);
        login();
        next();
        GameSdk.visitorBindAccount(game, callback);
        openPage();
        ((TextView) find("lg_et_input_phone")).setText("13500135000");
        tap("lg_btn_next");
        find("sms_code_et");
        for (android.support.v4.app.Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.ss.union.login.sdk.fragment.SmsCodeFragment) {
                ((com.ss.union.login.sdk.fragment.SmsCodeFragment) f).handleMsg(android.os.Message.obtain(null, 10, "{\"message\":\"success\"}"));
            }
        }
        assertEquals(-1, failure());
        assertTrue(GameSdk.isVisitor());
    }

    @Test
    public void guestBindsADouyinAccount() throws Exception {
        start(null);
        User guest = login();
        next();
        GameSdk.visitorBindAccount(game, callback);
        openPage();
        tap("lg_login_dy_view");
        // the open SDK's app answers to the entry activity the SDK named
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(Class.forName(answer.getComponent().getClassName()).asSubclass(Activity.class), answer).setup();
        User bound = user();
        assertEquals(guest.open_id, bound.open_id);
        assertEquals("DOUYIN_AUTH", bound.login_type);
        assertEquals("DOUYIN_AUTH", AccountManager.getInstance().getUser().login_type);
    }

    @Test
    public void switchToAPhoneAccount() throws Exception {
        start(null);
        User guest = login();
        next();
        GameSdk.switchAccount(game, callback);
        openPage();
        phoneAndCode("13900139000");
        User now = user();
        assertEquals("APP_CLOUD_MOBILE", now.login_type);
        assertFalse(guest.open_id.equals(now.open_id));
        assertEquals(now.open_id, AccountManager.getInstance().getUserId());
    }

    /** Binding is for a logged-in guest only, switching for a logged-in player; the guest binds its SIM's number. */
    @Test
    public void bindNeedsALoggedInGuestAndSwitchALoggedInPlayer() throws Exception {
        start("13700137000");
        next();
        GameSdk.visitorBindAccount(game, callback);
        assertEquals(-4001, failure());
        next();
        GameSdk.switchAccount(game, callback);
        assertEquals(LGAccountSwitchResult.UN_LOGIN.getError_code(), failure());

        User guest = login();
        next();
        GameSdk.visitorBindAccount(game, callback);
        openPage();
        assertEquals("137****7000", ((TextView) find("tv_lg_login_phone")).getText().toString());
        tap("btn_lg_onekey_login");
        User bound = user();
        assertEquals(guest.open_id, bound.open_id);
        assertEquals("APP_CLOUD_MOBILE", bound.login_type);

        next();
        GameSdk.visitorBindAccount(game, callback);
        assertEquals(-4002, failure());
    }

    /** The SIM's number logged in last: switching skips the one-key panel for the phone page; closing it cancels. */
    @Test
    public void sameNumberSkipsTheOneKeyPanelAndClosingCancelsTheSwitch() throws Exception {
        start("13600136000");
        login();
        next();
        GameSdk.switchAccount(game, callback);
        openPage();
        tap("btn_lg_onekey_login");
        assertEquals("136****6000", user().mobile);

        next();
        GameSdk.switchAccount(game, callback);
        openPage();
        find("lg_et_input_phone");
        assertEquals(null, find(page.getWindow().getDecorView(), "btn_lg_onekey_login"));
        tap("lg_btn_close");
        assertEquals(LGAccountSwitchResult.CANCEL_SWITCH.getError_code(), failure());
    }
}
