/*
 * Static helpers for permission and foreground checks, dp-to-pixel conversion, colours, MD5
 * request signing, an API-level check, hashing and random numbers. Each method stands alone; the
 * only shared state is the Random that randomInt uses.
 */
package com.ss.union.gamecommon.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * 前台判断、权限、尺寸、签名等静态工具
 */
public class ForegroundChecker {
    /**
     * java.util.Random is thread-safe, so this one instance serves every caller.
     */
    private static final Random RANDOM = new Random();

    /**
     * seed * 37 plus the object's hash code, or plus 0 for null.
     */
    public static int hash(int seed, Object obj) {
        // Int arithmetic wraps on overflow. Example: hash(17, "a") is 17 * 37 + 97 = 726.
        return seed * 37 + (obj != null ? obj.hashCode() : 0);
    }

    public static boolean hasPermission(Context context, String permission) {
        // Returns false for a null context instead of throwing.
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the app's main process is the one the user sees.
     */
    public static boolean isForeground(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process named exactly like the package, the default main process, is
            // checked; other processes of the app never match.
            if (context.getPackageName().equals(info.processName)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
        // 2.75 is 27.5, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    /**
     * MD5 (lower-case hex) of the fields sorted by key as "k1=v1&k2=v2...", with the secret
     * appended. The "sign" field itself is left out.
     */
    public static String generateSign(JSONObject object, String secret) {
        List<String> keys = new ArrayList<>();
        Iterator<String> it = object.keys();
        while (it.hasNext()) {
            String key = it.next();
            if (!"sign".equals(key)) {
                keys.add(key);
            }
        }
        // Sorted in String order, so "B" comes before "a" and "a10" before "a2".
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Values are added in their string form, so nested objects appear as JSON text and a
            // JSON null as "null". Example: {"b":2,"a":"x"} with secret "k" hashes "a=x&b=2k".
            builder.append(key).append('=').append(object.opt(key));
        }
        // The secret is appended directly after the last pair, with no separator.
        builder.append(secret);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, giving two hex
                // digits per byte and 32 characters in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Returns null if MD5 or UTF-8 is unavailable.
            return null;
        }
    }

    /**
     * Video editing needs Android 5.0 (API 21) or later.
     */
    public static boolean isDeviceSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * A value in [0, bound).
     */
    public static int randomInt(int bound) {
        // bound must be positive; otherwise Random.nextInt throws IllegalArgumentException.
        return RANDOM.nextInt(bound);
    }
}
