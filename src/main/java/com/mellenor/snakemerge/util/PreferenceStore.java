/*
 * Lazily created singleton around the app's private "sm_preference" SharedPreferences file, with a
 * string read and a blocking string write.
 */
package com.mellenor.snakemerge.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mellenor.snakemerge.SMApplication;

/**
 * 应用自己的 SharedPreferences
 */
public class PreferenceStore {
    private SharedPreferences preferences;

    private PreferenceStore() {
        preferences = SMApplication.getInstance().getSharedPreferences("sm_preference", Context.MODE_PRIVATE);
    }

    /**
     * The holder class loads on the first getInstance call, so the store is built then and needs
     * SMApplication's instance already set.
     */
    private static class SingletonHolder {
        private static final PreferenceStore instance = new PreferenceStore();
    }

    public static PreferenceStore getInstance() {
        return SingletonHolder.instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void setStringSync(String key, String value) {
        // commit writes to disk before returning, unlike apply, so the value survives an immediate
        // process exit.
        preferences.edit().putString(key, value).commit();
    }
}
