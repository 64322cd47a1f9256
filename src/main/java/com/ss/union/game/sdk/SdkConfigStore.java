/*
 * Keeps SDK state in one SharedPreferences: each server config section as JSON text under its own
 * key, splash ad timestamps and a B2 counter, and saved real-name and anti-addiction records.
 * getInstance returns null until init has run, and the holder is a process-wide static. Setters
 * store text, with null written as the empty string. Getters parse the stored text again on every
 * call, so a missing, empty or unparsable section gives each getter's default. Writes use apply,
 * so a later read sees the new value at once while the disk write happens in the background.
 */
package com.ss.union.game.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * SDK 本地配置存储：服务端下发的各项配置（各占一个存储位）、闪屏计数、实名与防沉迷记录
 */
public class SdkConfigStore {

    /**
     * Set only by init, and each init call replaces it with a new store.
     */
    private static SdkConfigStore instance;

    /**
     * Backing store for every key of this class, supplied by whoever calls init.
     */
    private final SharedPreferences preferences;

    private SdkConfigStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static synchronized void init(Context context, SharedPreferences preferences) {
        instance = new SdkConfigStore(preferences);
    }

    public static SdkConfigStore getInstance() {
        return instance;
    }

    /**
     * Null becomes "", so reads of these keys get an empty string rather than a missing value, and
     * getFlag then falls back to its default.
     */
    private void putString(String key, String value) {
        preferences.edit().putString(key, value == null ? "" : value).apply();
    }

    /**
     * An empty section, text that is not valid JSON (parsed as an empty object) or a missing field
     * all give defValue. Example: with real_name_config holding {"can_skip":true}, canSkipRealName
     * is true, while isRealNameRequired falls back to true.
     */
    private boolean getFlag(String sectionKey, String name, boolean defValue) {
        String section = preferences.getString(sectionKey, "");
        if (TextUtils.isEmpty(section)) {
            return defValue;
        }
        return SdkServerConfig.toJsonObject(section).optBoolean(name, defValue);
    }

    // ---------------- 服务端配置 ----------------

    public void saveConfig(int code) {
        preferences.edit().putInt("config_code", code).apply();
    }

    public void saveConfig(String extraConfig) {
        putString("extra_config", extraConfig);
    }

    /**
     * 重置本地配置状态
     */
    public void saveConfig(boolean loaded, int code, String extraConfig) {
        // The three keys go through one editor, so they are applied together; here extraConfig
        // bypasses putString, and a null value passed to the editor removes the key instead of
        // storing "".
        preferences.edit().putBoolean("config_loaded", loaded).putInt("config_code", code)
                .putString("extra_config", extraConfig).apply();
    }

    public void setServerTime(long serverTime) {
        preferences.edit().putLong("server_time", serverTime).apply();
    }

    public void setRealNameConfig(String config) {
        putString("real_name_config", config);
    }

    public void setRealNamePageConfig(String config) {
        putString("real_name_page_config", config);
    }

    public void setAntiAddictionConfig(String config) {
        putString("anti_addiction_config", config);
    }

    public void setAntiAddictionTipConfig(String config) {
        putString("anti_addiction_tip_config", config);
    }

    public void setPasswordFreeConfig(String config) {
        putString("password_free_config", config);
    }

    public void setGuestConfig(String config) {
        putString("guest_config", config);
    }

    public void setEventConfig(String config) {
        putString("event_config", config);
    }

    public void saveSplashConfig(String config) {
        putString("splash_config", config);
    }

    public void saveSplashGroupConfig(String config) {
        putString("splash_group_config", config);
    }

    public void saveVideoConfig(String config) {
        putString("video_config", config);
    }

    public void saveVideoShareConfig(String config) {
        putString("video_share_config", config);
    }

    /**
     * 本地已下载的特效与背景音乐版本，不会返回 null
     */
    public SdkServerConfig.VideoConfig getVideoConfig() {
        // With nothing stored, the empty string parses to an empty object, so every field is "".
        return SdkServerConfig.VideoConfig.parse(preferences.getString("video_config", ""));
    }

    public SdkServerConfig.SplashStrategyConfig getSplashStrategyConfig() {
        // With nothing stored, this gives enabled false and group A.
        return SdkServerConfig.SplashStrategyConfig.parse(preferences.getString("splash_config", ""));
    }

    // 实名配置
    public boolean isRealNameRequired() {
        // These defaults apply whenever the section was never saved: the real-name requirement and
        // its window default to on, and both skip options default to off.
        return getFlag("real_name_config", "required", true);
    }

    public boolean isRealNameWindowEnabled() {
        return getFlag("real_name_config", "window_enable", true);
    }

    public boolean canSkipRealName() {
        return getFlag("real_name_config", "can_skip", false);
    }

    public boolean canSkipDeviceRealName() {
        return getFlag("real_name_config", "can_skip_device", false);
    }

    // 实名页面配置
    public boolean isGuestCloseEnabled() {
        // Both close options default to off when the page section is missing.
        return getFlag("real_name_page_config", "guest_close", false);
    }

    public boolean isAccountCloseEnabled() {
        return getFlag("real_name_page_config", "account_close", false);
    }

    // 防沉迷配置
    public boolean isDeviceAntiAddictionEnabled() {
        // Device and account anti-addiction default to on; the two night-play flags below default
        // to off.
        return getFlag("anti_addiction_config", "device_enable", true);
    }

    public boolean isAccountAntiAddictionEnabled() {
        return getFlag("anti_addiction_config", "account_enable", true);
    }

    public boolean canUnverifiedPlayIn22To8() {
        return getFlag("anti_addiction_config", "unverified_play_night", false);
    }

    public boolean canMinorPlayIn22To8() {
        return getFlag("anti_addiction_config", "minor_play_night", false);
    }

    // 事件上报配置
    public boolean isEventLogEnabled() {
        // Event logging stays off unless the stored section has enable set to true.
        return getFlag("event_config", "enable", false);
    }

    // 视频分享配置
    public boolean isVideoShareEnabled() {
        // Parses the whole share section on each call in order to read one flag.
        return getConfig().enabled;
    }

    public ShareConfig getConfig() {
        // A missing or unparsable section becomes an empty object, which gives enabled false,
        // hashTag null and useHwEncode false.
        JSONObject object = SdkServerConfig.toJsonObject(preferences.getString("video_share_config", ""));
        ShareConfig config = new ShareConfig();
        config.enabled = object.optBoolean("enable", false);
        config.hashTag = object.optString("hash_tag", null);
        config.useHwEncode = object.optBoolean("hw_encode", false);
        return config;
    }

    /**
     * Plain holder that getConfig fills; each call returns a new instance, and changing it does
     * not write anything back.
     */
    public static class ShareConfig {
        public boolean enabled;
        public String hashTag;
        public boolean useHwEncode;
    }

    // ---------------- 闪屏广告计数 ----------------

    public long getB1SplashTime() {
        // 0 when no B1 splash time was ever recorded; recorded values are wall-clock milliseconds.
        return preferences.getLong("splash_b1_time", 0L);
    }

    public void recordB1SplashTime() {
        preferences.edit().putLong("splash_b1_time", System.currentTimeMillis()).apply();
    }

    public long getB2SplashTime() {
        return preferences.getLong("splash_b2_time", 0L);
    }

    public void recordB2SplashTime() {
        preferences.edit().putLong("splash_b2_time", System.currentTimeMillis()).apply();
    }

    public int getB2SplashCount() {
        // 0 before the first updateB2SplashCount call and after resetB2SplashCount.
        return preferences.getInt("splash_b2_count", 0);
    }

    public void resetB2SplashCount() {
        preferences.edit().putInt("splash_b2_count", 0).apply();
    }

    /**
     * 计数加一，返回新的计数
     */
    public int updateB2SplashCount() {
        // Example: a stored count of 2 becomes 3, which is both written and returned; apply
        // updates the in-memory value at once, so the next getB2SplashCount already returns 3.
        int count = getB2SplashCount() + 1;
        preferences.edit().putInt("splash_b2_count", count).apply();
        return count;
    }

    // ---------------- 实名与防沉迷记录 ----------------

    public void saveRealNameInfo(String info) {
        putString("real_name_info", info);
    }

    public String getRealNameInfo() {
        // Returns "" when nothing was saved, and also when null was saved, because putString
        // stores null as "".
        return preferences.getString("real_name_info", "");
    }

    public void saveAntiAddictionInfo(String info) {
        putString("anti_addiction_info", info);
    }

    public String getAntiAddictionInfo() {
        // Follows the same empty-string rule as getRealNameInfo.
        return preferences.getString("anti_addiction_info", "");
    }
}
