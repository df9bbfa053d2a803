/*
 * Reads and writes single values in one private preferences file named yzd. Writes use apply, so
 * they land in memory at once and on disk in the background. A read right after a put already sees
 * the new value.
 */
package com.zenvevia.yzd.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    private static final String NAME = "yzd";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        get(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return get(context).getLong(key, defValue);
    }

    public static void remove(Context context, String key) {
        get(context).edit().remove(key).apply();
    }
}
