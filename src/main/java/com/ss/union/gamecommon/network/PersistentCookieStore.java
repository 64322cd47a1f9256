/*
 * Wraps an in-memory cookie store, saves each cookie with a positive max age into
 * SharedPreferences, and reloads the unexpired ones on construction. Every CookieStore call is
 * synchronized and answered by the memory store; add and remove also update the saved entries.
 */
package com.ss.union.gamecommon.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Cookie store kept in SharedPreferences, so cookies survive a restart. Each cookie is saved
 * under "host|name" as its header text, with its expiry time.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFS = "lg_cookie_store";
    /**
     * Answers every lookup; prefs only holds the copy used to refill it at startup.
     */
    private final CookieStore memory = new CookieManager().getCookieStore();
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String[] parts = String.valueOf(entry.getValue()).split("\n", 3);
            try {
                long expiry = Long.parseLong(parts[1]);
                // Expired entries are not loaded, but they stay in the file until they are
                // overwritten or cleared.
                if (expiry > now) {
                    for (HttpCookie cookie : HttpCookie.parse(parts[2])) {
                        cookie.setMaxAge((expiry - now) / 1000);
                        memory.add(URI.create(parts[0]), cookie);
                    }
                }
            } catch (Exception ignored) {
                // A damaged entry is skipped.
            }
        }
    }

    /**
     * The key is built from host and name only, so same-named cookies on one host with different
     * paths share one saved entry, and the last one added wins.
     */
    private static String key(URI uri, HttpCookie cookie) {
        return uri.getHost() + "|" + cookie.getName();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        memory.add(uri, cookie);
        // A max age of 0 deletes the saved copy; a negative age, which marks a session cookie, is
        // kept only in memory and is lost on restart.
        if (cookie.getMaxAge() == 0) {
            prefs.edit().remove(key(uri, cookie)).apply();
        } else if (cookie.getMaxAge() > 0) {
            // maxAge is in seconds and becomes an absolute expiry in milliseconds; for example,
            // 3600 stores now + 3,600,000.
            long expiry = System.currentTimeMillis() + cookie.getMaxAge() * 1000;
            // Only scheme and host are kept, so a restored cookie is added under that URI rather
            // than its original path.
            String base = uri.getScheme() + "://" + uri.getHost();
            prefs.edit().putString(key(uri, cookie), base + "\n" + expiry + "\n" + cookie.toString()).apply();
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return memory.get(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        return memory.getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return memory.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        prefs.edit().remove(key(uri, cookie)).apply();
        return memory.remove(uri, cookie);
    }

    @Override
    public synchronized boolean removeAll() {
        // Clears the whole preferences file, which holds nothing but cookies.
        prefs.edit().clear().apply();
        return memory.removeAll();
    }
}
