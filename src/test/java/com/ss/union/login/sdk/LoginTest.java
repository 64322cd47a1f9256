package com.ss.union.login.sdk;

import com.ss.union.server.ConfigEndpoints;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.SdkConfigStore;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.AppConfig;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.LGLoginCallback;
import com.ss.union.login.sdk.model.LoginCache;
import com.ss.union.login.sdk.model.User;
import com.ss.union.server.LoginEndpoints;
import com.ss.union.server.RealNameEndpoints;
import com.ss.union.server.SdkServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import app.account.core.AccountManager;
import lib.account.sdk.core.api.AccountApi;

/**
 * Login as a game calls it: GameSdk.init with the host's values, then GameSdk.loginNormal; the pages in MobileActivity
 * are tapped like a player does, against the SDK server stand-in and the SDK stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final int SILENT = 1, NORMAL = 2;
    private Object result;
    private Activity game;
    private MobileActivity entry, page;
    private Intent pageIntent;
    /** Left on the device by an earlier run, when set. */
    private LoginCache cache;

    @BeforeClass
    public static void server() {
        SdkServer.start();
    }

    private final LGLoginCallback callback = new LGLoginCallback() {
        @Override
        public void onSuccess(User user) {
            result = user;
        }

        @Override
        public void onFail(LGException e) {
            result = e;
        }
    };

    /** A (re)start of the game: the SDK made anew with the login mode, as AdSdkInitializer does, then loginNormal. */
    private void startAndLogin(int loginMode) throws Exception {
        startAndLogin(loginMode, 0);
    }

    /** pageNo: the MobileActivity page the login opens instead of the one it asks for, started plainly, with no action
     * type, as MobileActivity.start(context, page) does (1: the old login-select page). */
    private void startAndLogin(int loginMode, int pageNo) throws Exception {
        synchronized (AppLog.recordedEvents) {
            AppLog.recordedEvents.clear();
        }
        Field instance = GameSdkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ConfigEndpoints.realNameRequired = false; // the server lets this app's players go without real-name
        GameSdk.init(RuntimeEnvironment.getApplication(), new AppConfig.Builder().appID("164408").loginMode(loginMode)
                .mChannel("jrtt").showFailToast(false).appName("蛇蛇大作战").debug(false).build());
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle(500);
        for (int i = 0; i < 300 && !configIn(); i++) { // the server's config is in
            Thread.sleep(30);
        }
        if (cache != null) {
            AccountManager.getInstance().saveLoginCache(game, cache);
        }
        result = null;
        GameSdk.loginNormal(game, callback);
        idle(100);
        Intent next;
        do { // not the announcements the SDK shows at start
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.hasExtra("announce_list"));
        page = null;
        if (next != null && MobileActivity.class.getName().equals(next.getComponent().getClassName())) {
            if (pageNo > 0) {
                next.putExtra("page", pageNo);
                next.removeExtra("action_type");
            }
            open(next);
        }
    }

    /** Opens the page the SDK started (its entry instance starts it for a result). */
    private void open(Intent next) {
        entry = Robolectric.buildActivity(MobileActivity.class, next).setup().get();
        do { // the page it started, not another the SDK started meanwhile
            pageIntent = shadowOf(entry).getNextStartedActivity();
        } while (!pageIntent.hasExtra("sdk_page"));
        page = Robolectric.buildActivity(MobileActivity.class, pageIntent).setup().get();
        idle(3500);
    }

    /** The SDK applied the server's config (it starts real name and anti-addiction then). */
    private static boolean configIn() {
        synchronized (AppLog.recordedEvents) {
            return AppLog.recordedEvents.toString().contains("lg_anti_addiction_init");
        }
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Waits for the server's answers (other threads), running the main looper in between. */
    private Object await() throws InterruptedException {
        for (int i = 0; i < 300 && result == null; i++) {
            if (page != null && page.isFinishing() && !entry.isFinishing()) { // Android hands the page's result back
                shadowOf(entry).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
            }
            idle(50);
            Thread.sleep(30);
        }
        return result;
    }

    private void awaitView(String id) throws InterruptedException {
        for (int i = 0; i < 300 && find(id) == null; i++) {
            idle(50);
            Thread.sleep(30);
        }
    }

    private <T extends View> T find(String id) {
        return find(page.getWindow().getDecorView(), id);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, String id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() > 0 && id.equals(view.getResources().getResourceEntryName(view.getId()))) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tap(String id) throws InterruptedException {

        Thread.sleep(550); // the pages drop taps closer than 500 ms (wall clock)
        find(id).performClick();
        idle(100);
    }

    private void type(String id, String text) {
        ((TextView) find(id)).setText(text);
        idle(100);
    }

    private User user() throws InterruptedException {
        Object got = await();
        assertTrue(String.valueOf(got), got instanceof User);
        return (User) got;
    }

    @After
    public void realNameRequiredAgain() {
        ConfigEndpoints.realNameRequired = true;
    }

    @Test
    public void silentModeLogsInAsGuestThenWithTheCachedToken() throws Exception {
        startAndLogin(SILENT);
        User guest = user();
        assertEquals("GUEST", guest.login_type);
        assertTrue(GameSdk.isVisitor());

        startAndLogin(SILENT);
        User again = user();
        assertEquals(guest.open_id, again.open_id);
        assertNotEquals(guest.token, again.token);
    }

    @Test
    public void phoneAndSmsCodeLogInAndTheWelcomeBannerShows() throws Exception {
        startAndLogin(NORMAL);
        // no carrier service: the one-key page gave way to the phone page
        tap("lg_btn_input_phone_select");
        ViewGroup areas = find("lg_ll_area_select_root");
        assertEquals(4, areas.getChildCount());
        Thread.sleep(550);
        areas.getChildAt(2).performClick();
        areas.getChildAt(2).performClick(); // a double tap: the list is still there
        idle(100);
        assertEquals("+852", ((TextView) find("lg_tv_phone_area")).getText().toString());

        type("lg_et_input_phone", "1234");
        tap("lg_btn_next");
        assertEquals(null, find("sms_code_et"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("手机号码格式错误"));

        type("lg_et_input_phone", "61234567");
        tap("lg_btn_next");
        awaitView("sms_code_et");
        TextView resend = find("lg_sms_code_resend_btn");
        assertTrue(resend.getText().toString().matches("\\d+秒后重新发送") && !resend.isEnabled());
        idle(61000);
        assertTrue(resend.getText().toString().equals("重新发送") && resend.isEnabled());
        // a second code needs the captcha first
        tap("lg_sms_code_resend_btn");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(resend.getText().toString().matches("\\d+秒后重新发送") && !resend.isEnabled());
        String code = AccountApi.deliveredCodes.get("+852-61234567");

        type("lg_input_verify_code_edit_text", code.equals("0000") ? "1111" : "0000");
        idle(500);
        assertEquals(null, result);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("验证码错误"));
        type("lg_input_verify_code_edit_text", code);
        User user = user();
        assertEquals("APP_CLOUD_MOBILE", user.login_type);
        assertEquals("61234567", user.mobile);
        boolean banner = false; // the welcome banner's GIF view, a window over the game
        for (View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(game.getWindowManager())).getViews()) {
            banner |= find(view, "gif_view") != null;
        }
        assertTrue(banner);
        assertFalse(GameSdk.isVisitor());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void guestButtonLogsInAsTheDevicesGuest() throws Exception {
        startAndLogin(NORMAL);
        tap("lg_login_visitor_view");
        User guest = user();
        assertEquals("GUEST", guest.login_type);
        assertTrue(GameSdk.isVisitor());
    }

    @Test
    public void toutiaoAndDouyinOauthLogIn() throws Exception {
        String[][] paths = {{"lg_login_toutiao_view", "TOUTIAO_AUTH"}, {"lg_login_dy_view", "DOUYIN_AUTH"}};
        for (String[] path : paths) {
            startAndLogin(NORMAL);
            tap(path[0]);
            // the open SDK's app answers to the entry activity the SDK named
            Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Robolectric.buildActivity(Class.forName(answer.getComponent().getClassName()).asSubclass(Activity.class), answer).setup();
            assertEquals(path[1], user().login_type);
        }
    }

    /** A token the server no longer knows (10001): silent login drops auto-login and opens the page; there the
     * guest button tries the cached token first and, refused, logs in as guest. */
    @Test
    public void expiredCachedTokenStopsAutoLoginAndGuestRetriesAsGuest() throws Exception {
        User earlier = new User();
        earlier.open_id = "1";
        earlier.token = "token-of-an-earlier-run";
        earlier.login_type = "GUEST";
        cache = new LoginCache(earlier, true);
        startAndLogin(SILENT);
        for (int i = 0; i < 100 && AccountManager.getInstance().getLoginCache(game).canAutoLogin; i++) {
            idle(50);
            Thread.sleep(30);
        }
        assertFalse(AccountManager.getInstance().getLoginCache(game).canAutoLogin);
        assertEquals(MobileActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        startAndLogin(NORMAL);
        tap("lg_login_visitor_view");
        User guest = user();
        assertEquals("GUEST", guest.login_type);
        assertNotEquals(earlier.open_id, guest.open_id);
    }

    /** No call in the program opens page 1 (LoginSelectFragment); it is only the back target (index 1) of the pages
     * it opens itself. Here the login opens as page 1, the page getPageClass maps it to. */
    @Test
    public void oldLoginSelectPageLogsInWithPhoneAndSmsCode() throws Exception {
        startAndLogin(NORMAL, 1);
        tap("sms_login_btn");
        type("lg_et_input_phone", "13912345678");
        tap("lg_btn_next");
        awaitView("sms_code_et");
        type("lg_input_verify_code_edit_text", AccountApi.deliveredCodes.get("+86-13912345678"));
        User user = user();
        assertEquals("APP_CLOUD_MOBILE", user.login_type);
        assertEquals("139****5678", user.mobile);
    }

    /** The old page's guest button: the cached token first; refused (10001), auto-login is dropped and a guest login
     * follows, which the server's guest policy refuses for real name (50000): the real-name guide opens. */
    @Test
    public void oldPageGuestRetriesAsGuestAndARealNameRefusalOpensTheGuide() throws Exception {
        User earlier = new User();
        earlier.token = "token-of-an-earlier-run";
        earlier.login_type = "GUEST";
        cache = new LoginCache(earlier, true);
        LoginEndpoints.guestsNeedRealName = true;
        try {
            startAndLogin(NORMAL, 1);
            tap("visitor_login_btn");
            awaitView("lg_rl_name_et");
            assertTrue(find("lg_rl_name_et") != null);
            assertFalse(AccountManager.getInstance().getLoginCache(game).canAutoLogin);
        } finally {
            LoginEndpoints.guestsNeedRealName = false;
        }
    }

    @Test
    public void guestRefusedForRealNameFailsWith50000AndOpensTheGuideWhoseVerificationLetsTheGuestIn() throws Exception {
        LoginEndpoints.guestsNeedRealName = true;
        try {
            startAndLogin(NORMAL);
            tap("lg_login_visitor_view");
            assertEquals(50000, ((LGException) await()).getError_code());
            awaitView("lg_rl_name_et");
            // the device is verified on the guide; the guide's retry of the guest login then passes the policy
            type("lg_rl_name_et", "王大力");
            type("lg_rl_card_et", "110101198001010010");
            tap("lg_submit_fl");
            for (int i = 0; i < 300 && AccountManager.getInstance().getUser() == null; i++) {
                if (page.isFinishing() && !entry.isFinishing()) {
                    shadowOf(entry).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
                }
                idle(50);
                Thread.sleep(30);
            }
            assertEquals("GUEST", AccountManager.getInstance().getUser().login_type);
        } finally {
            LoginEndpoints.guestsNeedRealName = false;
            RealNameEndpoints.birthDates.remove("did:" + AppLog.getDid());
        }
    }

    /** Silent mode: the guest login from the game's own activity is refused for real name (50000); the guide opens over
     * the game, and after a valid ID the login answers with the guest. */
    @Test
    public void silentGuestRefusedForRealNameGetsTheGuideOverTheGameAndTheUserAfterAValidId() throws Exception {
        LoginEndpoints.guestsNeedRealName = true;
        try {
            startAndLogin(SILENT); // the guide opens when the server's answer is in
            for (int i = 0; i < 300 && page == null; i++) {
                idle(50);
                Thread.sleep(30);
                Intent guide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (guide != null && guide.getIntExtra("page", 0) == 17) {
                    open(guide);
                }
            }
            type("lg_rl_name_et", "王大力");
            type("lg_rl_card_et", "110101198001010010");
            tap("lg_submit_fl");
            assertEquals("GUEST", user().login_type);
        } finally {
            LoginEndpoints.guestsNeedRealName = false;
            RealNameEndpoints.birthDates.remove("did:" + AppLog.getDid());
        }
    }

    /** The plain start of the phone page, MobileActivity.start(context, 3), has no action type; it logs in. */
    @Test
    public void plainStartOfThePhonePageLogsIn() throws Exception {
        startAndLogin(NORMAL, 3);
        type("lg_et_input_phone", "13612345678");
        tap("lg_btn_next");
        awaitView("sms_code_et");
        type("lg_input_verify_code_edit_text", AccountApi.deliveredCodes.get("+86-13612345678"));
        assertEquals("APP_CLOUD_MOBILE", user().login_type);
    }

    /** A success answer without a readable user (what NetworkClient hands the code page) ends in a coded failure. */
    @Test
    public void unreadableLoginAnswerFailsWithACode() throws Exception {
        startAndLogin(NORMAL);
        type("lg_et_input_phone", "13712345678");
        tap("lg_btn_next");
        awaitView("sms_code_et");
        for (android.support.v4.app.Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.ss.union.login.sdk.fragment.SmsCodeFragment) {
                ((com.ss.union.login.sdk.fragment.SmsCodeFragment) f).handleMsg(android.os.Message.obtain(null, 10, "{\"message\":\"success\"}"));
            }
        }
        assertEquals(-1, ((LGException) await()).getError_code());
    }

    @Test
    public void agreementAndPrivacyPagesOpenOverTheLoginPage() throws Exception {
        startAndLogin(NORMAL);
        String[][] pages = {{"lg_tv_login_user_agreement", LoginConstants.USER_AGREEMENT_URL, "用户协议"},
                {"lg_tv_login_privacy_policy", LoginConstants.USER_SERVICE_TERM_URL, "隐私政策"}};
        for (String[] p : pages) {
            tap(p[0]);
            assertEquals(p[1], shadowOf((android.webkit.WebView) find("ss_webview")).getLastLoadedUrl());
            assertEquals(p[2], ((TextView) find("title")).getText().toString());
            tap("lg_rl_back");
            assertEquals(null, find("ss_webview"));
            assertTrue(find("lg_btn_next") != null);
        }
    }
}
