/*
 * Turns the server's config response into fields. Most sections are kept as their JSON text, the
 * form that SdkConfigStore's setters take. The splash and video sections are parsed at once into
 * SplashStrategyConfig and VideoConfig. The static toJsonObject is the lenient parser shared with
 * SdkConfigStore: it turns any unparsable text into an empty object, so readers fall back to
 * defaults. SplashStrategyConfig and VideoConfig can be rebuilt from stored text with their parse
 * methods and turned back into JSON. ShareVideo is a Parcelable record of one share video.
 */
package com.ss.union.game.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端配置解析：实名、防沉迷、闪屏策略、拍摄等各项配置。
 * 各项配置保存为其 JSON 文本，缺省为空串。
 * 响应格式：{"code":0,"data":{"server_time":..,"real_name":{..},"anti_addiction":{..},"splash":{"enable":..,"group":"B1"},
 * "video":{"effect_url","effect_version","bgm_url","bgm_version"},"real_name_page":{..},"password_free":{..},
 * "splash_group":{..},"guest":{..},"extra":{..},"anti_addiction_tip":{..},"video_share":{..},"event":{..}}}
 */
public class SdkServerConfig {
    /**
     * Stays -1 until parse reads a code, and is set back to -1 when the response is not valid
     * JSON.
     */
    public int code = -1;
    public long serverTime;
    /**
     * Section fields start as "", so a section missing from the response leaves empty text rather
     * than null.
     */
    public String realNameConfig = "";
    public String antiAddictionConfig = "";
    public SplashStrategyConfig splashConfig = new SplashStrategyConfig();
    public VideoConfig videoConfig = new VideoConfig();
    public String realNamePageConfig = "";
    public String passwordFreeConfig = "";
    public String splashGroupConfig = "";
    public String guestConfig = "";
    public String extraConfig = "";
    public String antiAddictionTipConfig = "";
    /** 视频分享开关配置（video_share） */
    public String videoConfigJson = "";
    public String eventConfig = "";

    /**
     * Only the JSONObject constructor can throw here, because every other read uses opt methods,
     * so on invalid text code is the only field that changes. When "data" is absent, code is still
     * updated but every section keeps its previous value.
     */
    public void parse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            code = object.optInt("code", -1);
            JSONObject data = object.optJSONObject("data");
            if (data == null) {
                return;
            }
            // optLong gives 0 when server_time is missing or not a number.
            serverTime = data.optLong("server_time");
            realNameConfig = section(data, "real_name");
            antiAddictionConfig = section(data, "anti_addiction");
            splashConfig = SplashStrategyConfig.parse(section(data, "splash"));
            videoConfig = VideoConfig.parse(section(data, "video"));
            realNamePageConfig = section(data, "real_name_page");
            passwordFreeConfig = section(data, "password_free");
            splashGroupConfig = section(data, "splash_group");
            guestConfig = section(data, "guest");
            extraConfig = section(data, "extra");
            antiAddictionTipConfig = section(data, "anti_addiction_tip");
            videoConfigJson = section(data, "video_share");
            eventConfig = section(data, "event");
        } catch (JSONException e) {
            code = -1;
        }
    }

    /**
     * Returns the named section serialised again, or "" when it is missing or not a JSON object;
     * for example, "real_name": true gives "".
     */
    private static String section(JSONObject data, String name) {
        JSONObject section = data.optJSONObject(name);
        return section == null ? "" : section.toString();
    }

    /**
     * Catches every exception, so "", null or malformed text all give an empty object, and callers
     * then read only their defaults.
     */
    static JSONObject toJsonObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * 闪屏广告策略：开关与分组
     */
    public static class SplashStrategyConfig {
        public enum Group {
            A, B1, B2, B3
        }

        private boolean enabled;
        /**
         * A is the fallback for both a missing group and an unknown one.
         */
        private Group group = Group.A;

        public static SplashStrategyConfig parse(String json) {
            JSONObject object = toJsonObject(json);
            SplashStrategyConfig config = new SplashStrategyConfig();
            config.enabled = object.optBoolean("enable", false);
            try {
                // valueOf needs an exact, case-sensitive match: "B2" maps to B2, while "b2" or ""
                // throws and falls back to A.
                config.group = Group.valueOf(object.optString("group", "A"));
            } catch (IllegalArgumentException e) {
                config.group = Group.A;
            }
            return config;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public Group getGroup() {
            return group;
        }

        /**
         * Writes the same enable and group keys that parse reads, so parse(getConfig()) gives back
         * the same flag and group.
         */
        public String getConfig() {
            JSONObject object = new JSONObject();
            try {
                object.put("enable", enabled);
                object.put("group", group.name());
            } catch (JSONException ignored) {
            }
            return object.toString();
        }
    }

    /**
     * 拍摄配置：特效与背景音乐资源包地址及版本
     */
    public static class VideoConfig {
        public String effectUrl = "";
        public String effectVersion = "";
        public String bgmUrl = "";
        public String bgmVersion = "";

        /**
         * optString without a fallback gives "" for a missing key, so no field is null after
         * parse.
         */
        public static VideoConfig parse(String json) {
            JSONObject object = toJsonObject(json);
            VideoConfig config = new VideoConfig();
            config.effectUrl = object.optString("effect_url");
            config.effectVersion = object.optString("effect_version");
            config.bgmUrl = object.optString("bgm_url");
            config.bgmVersion = object.optString("bgm_version");
            return config;
        }

        /**
         * Uses the same key names as parse, so the result can be stored and parsed back.
         */
        public JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                object.put("effect_url", effectUrl);
                object.put("effect_version", effectVersion);
                object.put("bgm_url", bgmUrl);
                object.put("bgm_version", bgmVersion);
            } catch (JSONException ignored) {
            }
            return object;
        }
    }

    /**
     * 优质分享视频
     */
    public static class ShareVideo implements Parcelable {
        public int id;
        public int showCount;
        public String url;
        public String coverImage;

        public ShareVideo() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; changing one order
         * without the other mixes up the fields.
         */
        protected ShareVideo(Parcel in) {
            id = in.readInt();
            showCount = in.readInt();
            url = in.readString();
            coverImage = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(showCount);
            dest.writeString(url);
            dest.writeString(coverImage);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcel readers use this to rebuild single ShareVideo objects and arrays of them.
         */
        public static final Creator<ShareVideo> CREATOR = new Creator<ShareVideo>() {
            @Override
            public ShareVideo createFromParcel(Parcel in) {
                return new ShareVideo(in);
            }

            @Override
            public ShareVideo[] newArray(int size) {
                return new ShareVideo[size];
            }
        };
    }
}
