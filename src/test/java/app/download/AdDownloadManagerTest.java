/*
 * Drives the announcement page's download_app bridge call from end to end under Robolectric. A
 * loopback HTTP server serves the package, the SDK is initialised, and the announcement activity
 * and then its page activity are built. The bridge is then handed a base64 message queue the way
 * the page's script would pass it. The test waits for the install prompt and checks the download
 * event stored in the log database under an id derived from the URL. It declines the prompt, then
 * checks that leaving the game offers the install, opens the system installer on the downloaded
 * bytes, and offers nothing a second time.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.webkit.WebView;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.AppConfig;
import com.ss.union.gamecommon.log.GameLogDatabase;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.sdk.ad.callback.ExitInstallCallback;
import com.ss.union.server.SdkServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The announcement page's download_app call: download over HTTP, stored events, install prompt, install on exit. */
@RunWith(RobolectricTestRunner.class)
public class AdDownloadManagerTest {

    /** The promoted app's host on this machine: serves a small package named after the path. */
    private static String serveApp() throws Exception {
        // Port 0 on the loopback address lets the system pick a free port, and a backlog of 0 asks
        // for the default queue length.
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The body echoes the request path, so the installed file's content, "package
                // /snake2.apk", proves which URL was fetched.
                byte[] body = ("package " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        // The handler runs on the server's own threads, off the test thread that later polls for
        // the prompt.
        host.start();
        // The returned URL uses the port the system actually bound.
        return "http://localhost:" + host.getAddress().getPort() + "/snake2.apk";
    }

    /**
     * Polls up to 300 times, sleeping 50 ms of real time for the download thread and then running
     * 50 ms of main-looper time. It gives up after about 15 s and returns null if no dialog
     * appeared.
     */
    private static AlertDialog waitForDialog() throws InterruptedException {
        for (int i = 0; i < 300 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void announcementDownloadAppFetchesThePackageThenInstallsItAtOnceOrOnExit() throws Exception {
        SdkServer.start();
        String url = serveApp();
        Application app = RuntimeEnvironment.getApplication();
        GameSdk.init(app, new AppConfig.Builder().appID("1001").loginMode(1).mChannel("jrtt").appName("贪吃蛇派对").build());
        // Clears any dialog raised during init, so waitForDialog can only return the install
        // prompt.
        ShadowAlertDialog.reset();

        AnnounceInfo info = new AnnounceInfo();
        info.id = 7;
        info.title = "新游推荐";
        info.url = "http://localhost/announce/7";
        ArrayList<AnnounceInfo> list = new ArrayList<>();
        list.add(info);
        MobileActivity.showAnnouncements(app, 13, list);
        // showAnnouncements starts the host activity, and the host starts the page activity, hence
        // two builds from consecutive started intents.
        FragmentActivity host = Robolectric.buildActivity(MobileActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        FragmentActivity page = Robolectric.buildActivity(MobileActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(app.getResources().getIdentifier("ss_webview", "id", app.getPackageName()));
        // The page's script hands its message queue to the bridge as the engine would.
        String queue = "[{\"__msg_type\":\"call\",\"__callback_id\":\"1\",\"func\":\"download_app\","
                + "\"params\":{\"app_name\":\"贪吃蛇2\",\"download_url\":\"" + url + "\"}}]";
        // The URL carries the SCENE_FETCHQUEUE scene and the base64 of the JSON queue; NO_WRAP
        // keeps the encoding free of line breaks inside the URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bytedance://private/setresult/SCENE_FETCHQUEUE&"
                + Base64.encodeToString(queue.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));

        AlertDialog ask = waitForDialog();
        assertEquals("贪吃蛇2 已下载完成，是否立即安装？", shadowOf(ask).getMessage().toString());
        // The id is the URL's String hash with the sign bit cleared: for example, a hash of -5
        // (0xFFFFFFFB) masked with 0x7fffffff gives 2147483643.
        long downloadId = url.hashCode() & 0x7fffffffL;
        AdDownloadManager.DownloadParams stored = GameLogDatabase.getInstance(GameSdkManager.getInstance().getContext())
                .getDownloadEvent(downloadId);
        assertEquals("web_page", stored.position);
        assertEquals(downloadId, stored.viewToken);
        // Declining leaves the package uninstalled, which is the state the exit check below needs.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Not installed: leaving the game offers it, and installing opens the system installer.
        final boolean[] exit = new boolean[1];
        // A fresh reset makes getLatestAlertDialog return the exit dialog rather than the declined
        // prompt.
        ShadowAlertDialog.reset();
        // The one-element array lets the anonymous callback record that it ran.
        boolean shown = GameSdk.getAdManager().tryShowInstallDialogWhenExit(page, new ExitInstallCallback() {
            @Override
            public void onExitInstall() {
                exit[0] = true;
            }
        });
        assertTrue(shown);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(exit[0]);
        // The installer intent's data URI names the downloaded file, which is read back to compare
        // its bytes with what the server sent.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("package /snake2.apk", new String(Files.readAllBytes(new File(installer.getData().getPath()).toPath()),
                StandardCharsets.UTF_8));
        // After the install was offered once, a second exit check shows nothing and returns false,
        // even with a null callback.
        assertFalse(GameSdk.getAdManager().tryShowInstallDialogWhenExit(page, null));
    }
}
