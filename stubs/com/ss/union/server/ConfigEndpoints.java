/*
 * Stand-in for the SDK's server: endpoints for the SDK config, announcements, cross-promotion, event upload and web pages. Answers are built from the request.
 */
package com.ss.union.server;

import com.ss.union.login.sdk.LoginConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ConfigEndpoints {
    /** The server's real-name switch for this app (on by default). */
    public static volatile boolean realNameRequired = true;
    /** The splash ad group the server puts this app in (A, B1, B2 or B3; B3 loads the splash ad at each launch). */
    public static volatile String splashGroup = "B3";
    /** The code the server's config answer carries: 0 applies the config, another value is the server's error code. */
    public static volatile int configCode = 0;
    /** The cross-promotion material (1 or 2) whose video the server lacks and answers 404 for; 0: it has both. */
    public static volatile int missingVideo = 0;
    /** The server refuses the event uploads (503) while this is set. */
    public static volatile boolean logDown = false;
    /** Version of the effect and BGM packs the config points at; a new value makes the SDK download them again. */
    public static volatile String packVersion = "1";
    /** The announcements the server publishes: {id, rate, type, title}; the page url is added per request. */
    public static final List<JSONObject> announcements = new ArrayList<>();
    /** Every event the SDK uploaded to the app log, in order, and the size of each upload. */
    public static final List<JSONObject> uploadedEvents = new ArrayList<>();
    public static final List<Integer> uploadSizes = new ArrayList<>();

    static {
        announcements.add(announcement(1, 1, 0, "游戏公告"));
    }

    public static JSONObject announcement(int id, int rate, int type, String title) {
        try {
            return new JSONObject().put("id", id).put("rate", rate).put("type", type).put("title", title);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String path(String url) {
        return URI.create(url).getPath();
    }

    static void register(Map<String, SdkServer.Handler> routes) {
        routes.put(path(LoginConstants.CONFIG_URL), new SdkServer.Handler() {
            @Override
            public SdkServer.Response handle(SdkServer.Request request) throws Exception {
                return config(request);
            }
        });
        routes.put(path(LoginConstants.ANNOUNCE_URL), new SdkServer.Handler() {
            @Override
            public SdkServer.Response handle(SdkServer.Request request) throws Exception {
                JSONArray list = new JSONArray();
                synchronized (announcements) {
                    for (JSONObject item : announcements) {
                        list.put(new JSONObject(item.toString()).put("url", SdkServer.url("/game_sdk/page/announce?id=" + item.getInt("id"))));
                    }
                }
                return success(new JSONObject().put("announce_list", list));
            }
        });
        routes.put("/game_sdk/page/announce", new SdkServer.Handler() {
            @Override
            public SdkServer.Response handle(SdkServer.Request request) {
                // The page asks the SDK's bridge for its announcement id and the app's info, as the SDK's pages do.
                return SdkServer.Response.html("<html><body><h3>公告 " + request.param("id") + "</h3><p id=\"info\"></p><script>\n"
                        + "var ToutiaoJSBridge = {queue: [], callbacks: {}, seq: 0,\n"
                        + " call: function (func, params, cb) { var id = 'cb' + (++this.seq); this.callbacks[id] = cb;\n"
                        + "  this.queue.push({__msg_type: 'call', __callback_id: id, func: func, params: params || {}});\n"
                        + "  SdkJsBridge.reportLocalEvent('bytedance://dispatch_message/'); },\n"
                        + " _fetchQueue: function () { var q = btoa(unescape(encodeURIComponent(JSON.stringify(this.queue)))); this.queue = [];\n"
                        + "  SdkJsBridge.reportLocalEvent('bytedance://private/setresult/SCENE_FETCHQUEUE&' + q); },\n"
                        + " _handleMessageFromToutiao: function (m) { var cb = this.callbacks[m.__callback_id]; if (cb) cb(m.__params); }};\n"
                        + "ToutiaoJSBridge.call('getAnnounceID', {}, function (p) { ToutiaoJSBridge.call('appInfo', {}, function (a) {\n"
                        + " document.getElementById('info').innerText = p.announce_id + ' ' + a.appVersion; }); });\n"
                        + "</script></body></html>");
            }
        });
        routes.put(path(LoginConstants.CROSS_PROMOTION_URL), new SdkServer.Handler() {
            @Override
            public SdkServer.Response handle(SdkServer.Request request) throws Exception {
                return crossPromotion(request);
            }
        });
        routes.put("/game_sdk/cross_promotion/video", new SdkServer.Handler() {
            @Override
            public SdkServer.Response handle(SdkServer.Request request) {
                if (Integer.parseInt(request.param("rec_id")) % 10 == missingVideo) {
                    return new SdkServer.Response(404, "text/plain", ("no video of material " + request.param("rec_id")).getBytes(StandardCharsets.UTF_8));
                }
                // A small stand-in video file whose bytes name the material it belongs to.
                byte[] body = ("video of material " + request.param("rec_id")).getBytes(StandardCharsets.UTF_8);
                return new SdkServer.Response(200, "video/mp4", body);
            }
        });
        routes.put("/game_sdk/cross_promotion/apk", new SdkServer.Handler() {
            @Override
            public SdkServer.Response handle(SdkServer.Request request) {
                byte[] body = ("apk of material " + request.param("rec_id")).getBytes(StandardCharsets.UTF_8);
                return new SdkServer.Response(200, "application/vnd.android.package-archive", body);
            }
        });
        routes.put("/game_sdk/pack", new SdkServer.Handler() {
            @Override
            public SdkServer.Response handle(SdkServer.Request request) throws Exception {
                return new SdkServer.Response(200, "application/zip", pack(request.param("type"), request.param("version")));
            }
        });
        SdkServer.Handler log = new SdkServer.Handler() {
            @Override
            public SdkServer.Response handle(SdkServer.Request request) throws Exception {
                if (logDown) {
                    return new SdkServer.Response(503, "text/plain", "log service unavailable".getBytes(StandardCharsets.UTF_8));
                }
                JSONArray events = new JSONObject(request.bodyText()).optJSONArray("event");
                synchronized (uploadedEvents) {
                    uploadSizes.add(events == null ? 0 : events.length());
                    for (int i = 0; events != null && i < events.length(); i++) {
                        uploadedEvents.add(events.getJSONObject(i));
                    }
                }
                return SdkServer.Response.json(new JSONObject().put("magic_tag", "ss_app_log").put("message", "success")
                        .put("server_time", System.currentTimeMillis() / 1000));
            }
        };
        routes.put(path(LoginConstants.APP_LOG_URL), log);
        routes.put(path(LoginConstants.BATCH_EVENT_URL), log);
        routes.put(path(LoginConstants.USER_AGREEMENT_URL), page("用户协议"));
        routes.put(path(LoginConstants.USER_SERVICE_TERM_URL), page("隐私政策"));
    }

    private static SdkServer.Response success(JSONObject data) throws Exception {
        return SdkServer.Response.json(new JSONObject().put("code", 0).put("message", "success").put("data", data));
    }

    /**
     * The config layout SdkServerConfig parses; the video packs only for devices that can record the screen. The config
     * request names no account, so video_share hands out a new day's shares; the share endpoint counts them per account.
     */
    private static SdkServer.Response config(SdkServer.Request request) throws Exception {
        boolean record = "1".equals(request.param("sup_record_screen"));
        JSONObject data = new JSONObject()
                .put("server_time", System.currentTimeMillis() / 1000)
                .put("real_name", new JSONObject().put("required", realNameRequired).put("window_enable", true).put("can_skip", false).put("can_skip_device", false))
                .put("anti_addiction", new JSONObject().put("device_enable", true).put("account_enable", true).put("unverified_play_night", false).put("minor_play_night", false))
                .put("splash", new JSONObject().put("enable", true).put("group", splashGroup))
                .put("real_name_page", new JSONObject().put("guest_close", true).put("account_close", false))
                .put("password_free", new JSONObject().put("enable", false))
                .put("splash_group", new JSONObject().put("group", splashGroup))
                .put("guest", new JSONObject().put("enable", true))
                .put("extra", new JSONObject().put("app_id", request.param("appID")))
                .put("anti_addiction_tip", new JSONObject().put("enable", true))
                .put("video_share", new JSONObject().put("enable", record).put("hash_tag", request.param("package"))
                        .put("share_count", VideoEndpoints.DAILY_SHARES).put("videos", VideoEndpoints.curatedVideos(request.param("appID"))))
                .put("event", new JSONObject().put("enable", true));
        if (record) {
            String version = packVersion;
            data.put("video", new JSONObject()
                    .put("effect_url", SdkServer.url("/game_sdk/pack?type=effect&version=" + version))
                    .put("effect_version", version)
                    .put("bgm_url", SdkServer.url("/game_sdk/pack?type=bgm&version=" + version))
                    .put("bgm_version", version));
        }
        return SdkServer.Response.json(new JSONObject().put("code", configCode).put("message", "success").put("data", data));
    }

    /** Two materials per app, each with a video served by this server. */
    private static SdkServer.Response crossPromotion(SdkServer.Request request) throws Exception {
        String appId = request.param("app_id");
        JSONArray recommendations = new JSONArray();
        for (int i = 1; i <= 2; i++) {
            int recId = (appId == null ? 0 : Math.abs(appId.hashCode() % 1000)) * 10 + i;
            recommendations.put(new JSONObject().put("rec_id", recId).put("title", "推荐游戏" + i)
                    .put("game_name", "推荐游戏" + i).put("game_id", recId).put("app_id", "rec" + recId)
                    .put("pkg_name", "com.example.game" + recId)
                    .put("video_url", SdkServer.url("/game_sdk/cross_promotion/video?rec_id=" + recId))
                    .put("download_url", SdkServer.url("/game_sdk/cross_promotion/apk?rec_id=" + recId)));
        }
        return success(new JSONObject().put("button_text", "下载").put("recommendations", recommendations));
    }

    /** A zip whose entries carry the SDK's prefix for the pack type ("effect_" or "bgm_"). */
    private static byte[] pack(String type, String version) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(type + "_" + version + ".json"));
        zip.write(new JSONObject().put("type", type).put("version", version).toString().getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    private static SdkServer.Handler page(final String title) {
        return new SdkServer.Handler() {
            @Override
            public SdkServer.Response handle(SdkServer.Request request) {
                return SdkServer.Response.html("<html><head><title>" + title + "</title></head><body><h3>" + title
                        + "</h3><p>" + request.param("app_id") + "</p></body></html>");
            }
        };
    }
}
