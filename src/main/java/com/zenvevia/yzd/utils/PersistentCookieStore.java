/*
 * Keeps cookies per host in memory and mirrors each one in SharedPreferences under the key
 * host|name, with the cookie's toString as the value. The constructor rebuilds the map from the
 * preferences. add stores or deletes cookies as a response sets them. get returns the cookies
 * matching a request URL and drops expired ones from both the map and the preferences. Both public
 * methods are synchronized over the shared map.
 */
package com.zenvevia.yzd.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 按host保存cookie，并持久化到SharedPreferences，应用重启后仍可用；过期的cookie被丢弃
 */
public class PersistentCookieStore {
    private static final String COOKIE_PREFS = "cookie_store";
    private static final String SEPARATOR = "|";

    private final SharedPreferences mCookiePrefs;
    // host -> (cookie name -> cookie)
    private final Map<String, Map<String, Cookie>> mCookies = new HashMap<>();

    public PersistentCookieStore(Context context) {
        mCookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : mCookiePrefs.getAll().entrySet()) {
            // The host is the part of the key before the first |; a.b|sid gives a.b.
            String host = entry.getKey().substring(0, entry.getKey().indexOf(SEPARATOR));
            // The stored text is parsed against an http URL for that host; entries that fail to
            // parse are skipped.
            Cookie cookie = Cookie.parse(HttpUrl.parse("http://" + host), String.valueOf(entry.getValue()));
            if (cookie != null) {
                hostCookies(host).put(cookie.name(), cookie);
            }
        }
    }

    public synchronized void add(HttpUrl url, List<Cookie> cookies) {
        SharedPreferences.Editor editor = mCookiePrefs.edit();
        for (Cookie cookie : cookies) {
            String key = url.host() + SEPARATOR + cookie.name();
            // A cookie already past its expiry removes the stored cookie of the same name instead
            // of being kept.
            if (isExpired(cookie)) {
                hostCookies(url.host()).remove(cookie.name());
                editor.remove(key);
            } else {
                hostCookies(url.host()).put(cookie.name(), cookie);
                editor.putString(key, cookie.toString());
            }
        }
        // apply writes the preferences in the background, after the map has already been updated.
        editor.apply();
    }

    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        SharedPreferences.Editor editor = mCookiePrefs.edit();
        // Removing through the iterator lets expired cookies be dropped while looping over the
        // same map.
        Iterator<Cookie> iterator = hostCookies(url.host()).values().iterator();
        while (iterator.hasNext()) {
            Cookie cookie = iterator.next();
            if (isExpired(cookie)) {
                iterator.remove();
                editor.remove(url.host() + SEPARATOR + cookie.name());
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        editor.apply();
        return result;
    }

    private Map<String, Cookie> hostCookies(String host) {
        Map<String, Cookie> cookies = mCookies.get(host);
        if (cookies == null) {
            cookies = new HashMap<>();
            mCookies.put(host, cookies);
        }
        return cookies;
    }

    private static boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }
}
