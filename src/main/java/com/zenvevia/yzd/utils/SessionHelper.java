/*
 * Tracks the logged-in user in static fields backed by shared preferences. saveInLocal stores the
 * user as JSON with a refresh timestamp, and currentUser reloads it from preferences when the
 * static cache is empty. isLogin treats a session as expired one hour after the last refresh and
 * then clears the stored user. Only saveInLocal and direct calls to updateSessionRefreshTime
 * extend the session; reads never do.
 */
package com.zenvevia.yzd.utils;

import android.content.Context;

import com.zenvevia.yzd.MyApplication;
import com.zenvevia.yzd.bean.User;

public class SessionHelper {

    private static final String HISTORY_LOGIN_ACCOUNT = "historyLoginAccount";
    private static final String CURRENT_LOGIN_USER = "currentLoginUser";

    private static final String SESSION_REFRESH_TIME = "sessionRefreshTime";

    private static User currentUser;
    private static long sessionRefreshTime;
    private static final long HOUR_MILLIS = 1000 * 60 * 60;

    /**
     * 当前系统是否处于登录状态
     */
    public static boolean isLogin(Context context) {
        boolean isLogin = false;
        User user = currentUser(context);
        if (user != null) {
            // Expiry is checked only when a user exists; an expired session drops the user from
            // cache and preferences but leaves the stored timestamp.
            if (isExpire(context)) {
                clearCurrentUser(context);
            } else {
                isLogin = true;
            }
        }
        return isLogin;
    }

    public final static boolean isLogin() {
        return isLogin(MyApplication.getContext());
    }

    public static boolean isNotLogin() {
        return !isLogin(MyApplication.getContext());
    }

    /**
     * 获取当前登录用户信息
     */
    public static User currentUser(Context context) {
        // Cache-first; while no user is stored, every call reads preferences again because the
        // cache stays null.
        return SessionHelper.currentUser != null ? SessionHelper.currentUser : (SessionHelper.currentUser = getUserByLocalStore(context));
    }

    public static User currentUser() {
        return currentUser(MyApplication.getContext());
    }

    /**
     * Throws NullPointerException when no user is stored, since currentUser() then returns null.
     */
    public static String currentUserName() {
        return currentUser().getAccountName();
    }

    public static void saveInLocal(Context context, User user) {
        currentUser = user;
        SharedPreferencesHelper.putString(context, CURRENT_LOGIN_USER, User.toJsonString(user));
        updateSessionRefreshTime(context);
    }

    public static void updateSessionRefreshTime(Context context) {
        sessionRefreshTime = System.currentTimeMillis();
        SharedPreferencesHelper.putLong(context, SESSION_REFRESH_TIME, sessionRefreshTime);
    }

    public static void clearCache() {
        currentUser = null;
    }

    public static void clearCurrentUser(Context context) {
        clearCache();
        SharedPreferencesHelper.remove(context, CURRENT_LOGIN_USER);
    }

    private static boolean isExpire(Context context) {
        long nowTime = System.currentTimeMillis();
        long loginTime = getSessionRefreshTime(context);
        // For example, refreshed at 10:00, a check at 10:59:59 is still valid and one at 11:00:00
        // expires. A timestamp of 0, never saved, always counts as expired.
        boolean result = (nowTime - loginTime) >= HOUR_MILLIS;
        return result;
    }

    private static long getSessionRefreshTime(Context context) {
        // A nonzero in-memory value is used as is; 0 means not loaded yet, so preferences are
        // read, defaulting to 0.
        sessionRefreshTime = sessionRefreshTime > 0 ? sessionRefreshTime : (sessionRefreshTime = SharedPreferencesHelper.getLong(context, SESSION_REFRESH_TIME, 0l));
        return sessionRefreshTime;
    }

    private static User getUserByLocalStore(Context context) {
        User user = null;
        String userJsonStr = SharedPreferencesHelper.getString(context, CURRENT_LOGIN_USER, null);
        if (!CheckUtils.isEmpty(userJsonStr)) {
            user = User.parse(userJsonStr);
        }
        return user;
    }


}
