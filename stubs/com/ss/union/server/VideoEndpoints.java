/*
 * Stand-in for the SDK's server: endpoints for video upload and share. Answers are built from the request.
 */
package com.ss.union.server;

import com.ss.union.login.sdk.LoginConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;
import java.util.concurrent.ConcurrentHashMap;

class VideoEndpoints {
    /** High-quality shares a user may make per day; the server counts them by user and day. */
    static final int DAILY_SHARES = 3;
    private static final Map<String, Integer> sharesToday = new ConcurrentHashMap<>();

    /** The videos the server curates for an app ({id, url, cover_image}), as the config's video_share lists them. */
    static JSONArray curatedVideos(String appId) throws Exception {
        JSONArray videos = new JSONArray();
        for (int i = 1; i <= 2; i++) {
            int id = (appId == null ? 0 : Math.abs(appId.hashCode() % 1000)) * 10 + i;
            String url = SdkServer.url("/game_sdk/video/curated?id=" + id);
            videos.put(new JSONObject().put("id", id).put("url", url).put("cover_image", url + "&cover=1"));
        }
        return videos;
    }

    static void register(Map<String, SdkServer.Handler> routes) {
        // A curated video (small stand-in bytes naming it) or its cover, a plain 9:16 image.
        routes.put("/game_sdk/video/curated", new SdkServer.Handler() {
            @Override
            public SdkServer.Response handle(SdkServer.Request request) throws Exception {
                if (request.param("cover") == null) {
                    return new SdkServer.Response(200, "video/mp4", ("curated video " + request.param("id")).getBytes(StandardCharsets.UTF_8));
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(9, 16, BufferedImage.TYPE_INT_RGB), "png", png);
                return new SdkServer.Response(200, "image/png", png.toByteArray());
            }
        });
        // The recorded or composed video, posted as multipart with the account the user authorized with.
        routes.put(ConfigEndpoints.path(LoginConstants.UPLOAD_VIDEO_URL), new SdkServer.Handler() {
            @Override
            public SdkServer.Response handle(SdkServer.Request request) throws Exception {
                if (isEmpty(request.param("open_id"))) {
                    return fail(10002, "抖音授权已失效,请重新授权");
                }
                byte[] video = request.files.get("video");
                if (video == null || video.length == 0) {
                    return fail(-2002, "视频文件为空");
                }
                return SdkServer.Response.json(new JSONObject().put("message", "success")
                        .put("data", new JSONObject().put("open_id", request.param("open_id")).put("size", video.length)));
            }
        });
        // A server-curated video shared on the user's behalf, at most DAILY_SHARES a day.
        routes.put(ConfigEndpoints.path(LoginConstants.SHARE_VIDEO_URL), new SdkServer.Handler() {
            @Override
            public SdkServer.Response handle(SdkServer.Request request) throws Exception {
                String openId = request.param("open_id");
                if (isEmpty(openId)) {
                    return fail(10002, "抖音授权已失效,请重新授权");
                }
                if (isEmpty(request.param("video_id")) || "-1".equals(request.param("video_id"))) {
                    return fail(-2003, "视频不存在");
                }
                String key = openId + "|" + (System.currentTimeMillis() / 86400000L);
                Integer used = sharesToday.get(key);
                int count = used == null ? 0 : used;
                if (count >= DAILY_SHARES) {
                    return fail(30000, "本日分享次数已经用完,请明日再分享");
                }
                sharesToday.put(key, count + 1);
                return SdkServer.Response.json(new JSONObject().put("message", "success")
                        .put("data", new JSONObject().put("video_id", request.param("video_id"))
                                .put("share_count", DAILY_SHARES - count - 1)));
            }
        });
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static SdkServer.Response fail(int code, String msg) throws Exception {
        return SdkServer.Response.json(new JSONObject().put("message", "error")
                .put("data", new JSONObject().put("error_code", code).put("error_msg", msg)));
    }
}
