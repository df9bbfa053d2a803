/*
 * Debug-logs through android.util.Log under a fixed tag, optionally suffixed with a class's simple
 * name. Varargs overloads join their parts, each followed by a space, and the exception overload
 * writes the message and then one log line per stack frame.
 */
package com.zenvevia.yzd.utils;

import android.util.Log;

public class LogHelper {
    private final static String TAG = "njsd.yzd.log";


    public static void d(String log) {
        d(TAG, log);
    }

    public static void d(String... log) {
        d(TAG, log);
    }

    public static void d(Exception e) {
        d("some exception : " + e.getMessage());
        StackTraceElement[] stacks = e.getStackTrace();
        for (StackTraceElement stack : stacks) {
            d(stack.toString());
        }
    }

    public static void d(Class<?> cls, String log) {
        d(TAG + "." + cls.getSimpleName(), log);
    }

    public static void d(Class<?> cls, String... log) {
        d(TAG + "." + cls.getSimpleName(), log);
    }

    private static void d(String tag, String log) {
        Log.d(tag, log);
    }

    private static void d(String tag, String... log) {
        Log.d(tag, parse(log));
    }

    /**
     * Each part is followed by a space, so ("a", "=", "b") becomes "a = b " with a trailing space.
     */
    private static String parse(String... arr) {
        StringBuilder sb = new StringBuilder();
        for (String s : arr) {
            sb.append(s).append(" ");
        }
        return sb.toString();
    }

}
