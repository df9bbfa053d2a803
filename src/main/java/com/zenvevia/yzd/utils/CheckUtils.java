/*
 * Static checks for form input plus a first-launch flag. The string checks treat null like empty,
 * and each isNot... check returns true for null, so a missing value is rejected the same way as a
 * malformed one. The first-launch flag is the launch time stored under one preferences key; a
 * value of zero or no value means not yet started.
 */
package com.zenvevia.yzd.utils;

import android.content.Context;

import java.util.List;

public class CheckUtils {
    private static final String START_TAG = "startTag";

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return str != null && str.length() > 0;
    }

    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 任意一个为空即为true
     */
    public static boolean hasEmpty(String... strs) {
        for (String str : strs) {
            if (isEmpty(str)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotEquals(String str1, String str2) {
        // Two nulls count as equal, and null against any string counts as different.
        return str1 == null ? str2 != null : !str1.equals(str2);
    }

    /**
     * 大陆手机号：1开头的11位数字
     */
    public static boolean isNotPhoneNum(String phone) {
        // matches tests the whole string. 13800000001 passes; 1380000000 (10 digits) and
        // 23800000001 fail.
        return phone == null || !phone.matches("1\\d{10}");
    }

    /**
     * 18位身份证号：前17位数字，最后一位数字或X
     */
    public static boolean isNotIdentity(String identity) {
        // Only an upper-case X is accepted as the last character; the check digit itself is not
        // verified.
        return identity == null || !identity.matches("\\d{17}[0-9X]");
    }

    /**
     * 密码为6-16位字符
     */
    public static boolean isNotValidPassword(String password) {
        // Counts UTF-16 chars, so 123456 passes and 12345 fails.
        return password == null || password.length() < 6 || password.length() > 16;
    }

    public static boolean isFirstStartApp(Context context) {
        return SharedPreferencesHelper.getLong(context, START_TAG, 0L) == 0L;
    }

    /**
     * 记录已启动过，此后不再是首次启动
     */
    public static void hasStartTag(Context context) {
        SharedPreferencesHelper.putLong(context, START_TAG, System.currentTimeMillis());
    }
}
