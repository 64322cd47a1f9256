/*
 * Drives the SDK's payment calls end to end under Robolectric. Each test rebuilds the SDK with
 * start() and logs a guest in with login(). It then makes orders with order() and sends them
 * through pay(), which catches the cash desk launch and hosts it as two MobileActivity instances,
 * the way Android would. answer() pumps the main looper until a callback fills the shared answer
 * field, handing the page's result back to its host once the page finishes. Because the helpers
 * share fields, pay() must come before view(), tapLink() and answer() for each payment.
 */
package com.ss.union.game.sdk;

import com.ss.union.server.ConfigEndpoints;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ss.union.gamecommon.AppConfig;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.LGLoginCallback;
import com.ss.union.login.sdk.callback.LGPayCallback;
import com.ss.union.login.sdk.callback.LGQueryPaySupportCallback;
import com.ss.union.login.sdk.model.User;
import com.ss.union.server.PayEndpoints;
import com.ss.union.server.RealNameEndpoints;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Payment as a game calls it: GameSdk.queryPaySupport, GameSdk.generateSign and GameSdk.tryPay on the running app,
 * after a silent (guest) login, against the SDK server stand-in's orders and cash desk page and the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Also selects the client secret in order(), so default orders are signed for the same app the
     * SDK was initialized with.
     */
    private static final String APP_ID = "164408";
    private Activity game;
    private User user;
    /**
     * Written by either callback as [code, msg]; null means no answer yet, which the polling loops
     * in pay() and answer() test for, so it is reset before each call.
     */
    private List<Object> answer;
    /**
     * entry is built from the intent the SDK starts, and page from the intent entry starts in
     * turn; page stays null until pay() sees a launch carrying pay_url.
     */
    private MobileActivity entry, page;
    /**
     * Kept so answer() can hand the page's result to entry under the intent that started the page.
     */
    private Intent pageIntent;
    /**
     * Lets the wallet test pause and resume the page as if the player left for another app and
     * came back.
     */
    private ActivityController<MobileActivity> pageController;
    /**
     * Makes each trade number unique within a test: the first order is "game-1", the next
     * "game-2"; JUnit makes a new instance per test, so it restarts at 0.
     */
    private int orders;

    /**
     * Both callbacks write the same field, so answer() serves pay and support queries alike.
     */
    private final LGPayCallback payCallback = new LGPayCallback() {
        @Override
        public void onPayResult(int code, String msg) {
            answer = Arrays.<Object>asList(code, msg);
        }
    };

    private final LGQueryPaySupportCallback supportCallback = new LGQueryPaySupportCallback() {
        @Override
        public void onResponse(int code, String msg) {
            answer = Arrays.<Object>asList(code, msg);
        }
    };

    /** The game starts: the SDK made anew as AdSdkInitializer does, in silent login mode. */
    private void start() throws Exception {
        // Clears the manager singleton by reflection so GameSdk.init builds a fresh one instead of
        // keeping one from an earlier test in this process.
        Field instance = GameSdkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ConfigEndpoints.realNameRequired = false; // the server lets this app's players go without real-name
        GameSdk.init(RuntimeEnvironment.getApplication(), new AppConfig.Builder().appID(APP_ID).loginMode(1)
                .mChannel("jrtt").showFailToast(false).appName("蛇蛇大作战").debug(false).build());
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // the server's config is in (the event switch comes last); these tests pay without real-name
        for (int i = 0; i < 100 && !SdkConfigStore.getInstance().isEventLogEnabled(); i++) {
            idle(50);
            Thread.sleep(30);
        }
    }

    private void login() throws Exception {
        // onFail aborts the test at once; success only sets user, which the loop below waits for
        // and assertNotNull checks after a timeout.
        GameSdk.loginNormal(game, new LGLoginCallback() {
            @Override
            public void onSuccess(User u) {
                user = u;
            }

            @Override
            public void onFail(LGException e) {
                fail(e.getError_msg());
            }
        });
        for (int i = 0; i < 100 && user == null; i++) {
            idle(50);
            Thread.sleep(30);
        }
        assertNotNull(user);
    }

    /**
     * Robolectric's main looper is paused, so tasks posted to the main thread run only when it is
     * advanced like this.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** An order of the game for the logged-in player, signed with the secret (null: unsigned). */
    private String order(String openId, String amount, String secret) {
        // Returns the order as a JSON string; ordersAreChecked reads valid_time 600 and sign_type
        // MD5 from it. A null secret gives an order without a sign.
        return GameSdk.generateSign(openId, "game-" + (++orders), "钻石礼包", amount, "https://game.example.com/notify",
                "diamond_60", null, 0, 0, null, null, secret);
    }

    private String order() {
        // The logged-in player's open_id, amount "600" and the app's secret: an order that passes
        // every check in ordersAreChecked.
        return order(user.open_id, "600", PayEndpoints.clientSecret(APP_ID));
    }

    /** tryPay; when the cash desk opens, its page is shown as MobileActivity does (a host for the page's result). */
    private void pay(String payload) throws Exception {
        answer = null;
        page = null;
        GameSdk.tryPay(game, payload, payCallback);
        // Ends on whichever comes first: a callback (the order was refused, so page stays null) or
        // the cash desk launch; about 8 s at most.
        for (int i = 0; i < 100 && answer == null && page == null; i++) {
            idle(50);
            Thread.sleep(30);
            // getNextStartedActivity pops the queue, so other launches are drained and dropped
            // here.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.hasExtra("pay_url")) { // not the announcements the SDK shows at start
                entry = Robolectric.buildActivity(MobileActivity.class, next).setup().get();
                pageIntent = shadowOf(entry).getNextStartedActivity();
                pageController = Robolectric.buildActivity(MobileActivity.class, pageIntent).setup();
                page = pageController.get();
                idle(100);
            }
        }
    }

    private List<Object> answer() throws InterruptedException {
        for (int i = 0; i < 100 && answer == null; i++) {
            // Only once the page has finished and entry is still open; the page's result code and
            // intent then reach entry as Android would deliver them.
            if (page != null && page.isFinishing() && !entry.isFinishing()) { // Android hands the page's result back
                shadowOf(entry).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
            }
            idle(50);
            Thread.sleep(30);
        }
        // Null after about 100 rounds without a callback, which makes the caller's assertEquals
        // fail.
        return answer;
    }

    private <T extends View> T view(String id) {
        // The id is resolved by name in the page's package at run time; T comes from the caller's
        // declared type, so a wrong type fails with ClassCastException.
        return (T) page.findViewById(page.getResources().getIdentifier(id, "id", page.getPackageName()));
    }

    /** The player taps the cash desk page's link of the given scheme: the WebView hands it to the page's client. */
    private String tapLink(String scheme) throws Exception {
        WebView web = view("ss_webview");
        // The shadow WebView does not render, so the page's HTML is fetched again from its URL;
        // the "\A" delimiter reads the whole stream as one token.
        Scanner html = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A");
        Matcher link = Pattern.compile("href=\"(" + scheme + "[^\"]+)\"").matcher(html.next());
        assertTrue(link.find());
        // Undoes the HTML escaping of the href so the URL is the one a browser would pass.
        String url = link.group(1).replace("&amp;", "&");
        // The shadow WebView follows no links, so the page's client is called directly.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle(100);
        return url;
    }

    @After
    public void realNameRequiredAgain() {
        // Puts back the static flag start() cleared, so later tests in this JVM meet the server's
        // default.
        ConfigEndpoints.realNameRequired = true;
    }

    @Test
    public void paySupportQueryAnswersWhatTheServerSaysForThePlayerAndWhenItFails() throws Exception {
        start();
        login();
        GameSdk.queryPaySupport(game, 600, supportCallback);
        // Amount 600 for an adult player is allowed.
        assertEquals(Arrays.<Object>asList(0, "当前用户可支付"), answer());

        Calendar tenYearsOld = Calendar.getInstance();
        tenYearsOld.add(Calendar.YEAR, -10);
        // Under the "open:" key, a birth date ten years back makes the server treat the player as
        // under 16, so 5001 is refused with 30001.
        RealNameEndpoints.birthDates.put("open:" + user.open_id, tenYearsOld); // the server holds the player as a minor
        try {
            answer = null;
            GameSdk.queryPaySupport(game, 5001, supportCallback);
            assertEquals(Arrays.<Object>asList(30001, "根据国家规定，未满16周岁的用户单次充值不能超过50元"), answer());
        } finally {
            // Removed in finally so a failed assertion cannot leave the player a minor for later
            // tests.
            RealNameEndpoints.birthDates.remove("open:" + user.open_id);
        }

        PayEndpoints.outOfService = true; // a text page instead of JSON
        try {
            answer = null;
            GameSdk.queryPaySupport(game, 600, supportCallback);
            // Text the SDK cannot parse comes back as -1.
            assertEquals(Arrays.<Object>asList(-1, "解析服务端响应结果异常,请稍后重试"), answer());
        } finally {
            PayEndpoints.outOfService = false;
        }
        try {
            // Amount 0 is refused by an exception thrown from the call itself; fail() runs only if
            // nothing is thrown.
            GameSdk.queryPaySupport(game, 0, supportCallback);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void billingSdkAnswersUnpaidUnlessSetPaidAndClosingTheCashDeskCancels() throws Exception {
        start();
        login();
        pay(order());
        assertEquals("收银台", ((TextView) view("title")).getText().toString());
        // PayTask's test result code starts as "6001", which arrives as callback code 104.
        tapLink("alipays://");
        assertEquals(Arrays.<Object>asList(104, "1---6001:用户中途取消"), answer());

        // a second payment after the first cleared the SDK's activity reference
        PayTask.setResultCodeForTest("9000");
        try {
            pay(order());
            tapLink("alipays://");
            assertEquals(Arrays.<Object>asList(0, "1---9000:支付成功"), answer());
        } finally {
            PayTask.setResultCodeForTest("6001");
        }

        pay(order());
        // The back button cancels with 104 without any billing call.
        view("lg_rl_back").performClick();
        assertEquals(Arrays.<Object>asList(104, "-1---用户点击返回按钮取消支付"), answer());
    }

    @Test
    public void walletLinkIsLaunchedAndTheOrderPolledWhenThePlayerComesBack() throws Exception {
        // Installing a package of this name makes the wallet app count as installed, so its link
        // is launched as an activity.
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wallet);
        start();
        login();
        for (boolean paid : new boolean[]{false, true}) {
            pay(order());
            String link = tapLink("weixin://");
            assertEquals(link, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
            if (paid) {
                // Marks the order named after the link's first '=' as paid; for a link ending
                // "?id=ABC" that is "ABC".
                PayEndpoints.walletPaid(link.substring(link.indexOf('=') + 1));
            }
            // Pausing and resuming the page stands for the player coming back from the wallet app,
            // and the order is then polled: unpaid gives 104, paid gives 0.
            pageController.pause().resume();
            assertEquals(paid ? Arrays.<Object>asList(0, "2---PAID:支付成功") : Arrays.<Object>asList(104, "2---104:UNPAID"), answer());
        }
    }

    @Test
    public void ordersAreCheckedBeforeTheCashDeskOpens() throws Exception {
        start();
        // Before login any order is refused with 101 and no page opens, so answer is read directly
        // without polling.
        pay(order("1", "600", "secret"));
        assertEquals(Arrays.<Object>asList(101, "无法支付，请登录后再调用支付"), answer);
        login();

        JSONObject signed = new JSONObject(order());
        assertEquals(600, signed.getInt("valid_time"));
        assertEquals("MD5", signed.getString("sign_type"));
        // Copied through toString so removing notify_url leaves signed untouched.
        JSONObject noNotify = new JSONObject(signed.toString());
        noNotify.remove("notify_url");
        String secret = PayEndpoints.clientSecret(APP_ID);
        // Rows of payload, expected code and a fragment of the message. The total_amount row
        // changes a field after signing, so the old sign no longer matches.
        Object[][] orders = {
                {noNotify.toString(), 103, "notify_url 不能为空"},
                {order(user.open_id, "0", secret), 103, "支付金额必须大于 0"},
                {"{open_id:", 103, "格式错误"},
                {order(user.open_id, "600", null), 103, "sign 不能为空"},
                {order(user.open_id, "600", secret + "x"), 20001, "订单签名校验失败"},
                {new JSONObject(signed.toString()).put("total_amount", 1).toString(), 20001, "订单签名校验失败"},
                {order(user.open_id + "1", "600", secret), 20002, "订单 open_id 与登录用户不一致"},
        };
        for (Object[] o : orders) {
            pay((String) o[0]);
            // Every refused order returns before a cash desk opens; the payload is the failure
            // message so the failing row can be found.
            assertEquals(null, page);
            assertEquals(o[0].toString(), o[1], answer.get(0));
            assertTrue(answer.get(1).toString(), answer.get(1).toString().contains((String) o[2]));
        }
    }
}
