/*
 * Keeps a JSON array of splash event types in preferences under one key. saveSplashData appends a
 * type and writes synchronously, and getSplashTrack reads the text and then empties it.
 */
package com.mellenor.snakemerge.bridge.handler;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mellenor.snakemerge.util.LogUtil;
import com.mellenor.snakemerge.util.PreferenceStore;

public class ADHandler {

    private static final String SplashTrack = "splash_track";

    public static void saveSplashData(int type) {
        String data = PreferenceStore.getInstance().getString(SplashTrack, "");

        JsonArray splashCache = new JsonArray();
        if (!TextUtils.isEmpty(data)) {
            // The stored text must be a JSON array, since any other content makes getAsJsonArray
            // throw.
            splashCache = JsonParser.parseString(data).getAsJsonArray();
        }
        splashCache.add(type);
        data = new Gson().toJson(splashCache);

        PreferenceStore.getInstance().setStringSync(SplashTrack, data);
        LogUtil.i("ADHandler", "save Splash data" + data);
    }

    public static String getSplashTrack() {
        String data = PreferenceStore.getInstance().getString(SplashTrack, "");
        PreferenceStore.getInstance().setStringSync(SplashTrack, "");
        LogUtil.i("ADHandler", "getSplashTrack = " + data);
        return data;
    }

    /**
     * @return 播放时才去预加载视频，并检查是否展示视频。 （仅头条渠道）
     */
    public static boolean needLoadVideoWhenShow() {
        // The two literals differ, so this returns false.
        return "ohayoo".equals("toutiao");
    }
}
