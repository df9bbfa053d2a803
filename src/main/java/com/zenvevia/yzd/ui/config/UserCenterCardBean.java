/*
 * Carries one user-center card's icon, text and navigation target. Each constructor sets the icon,
 * the text and one kind of link, and every other field keeps its Java default of null, 0 or false.
 * The grid config reads these getters to decide what a click opens.
 */
package com.zenvevia.yzd.ui.config;

import android.content.Intent;

public class UserCenterCardBean {
    private int mIconResId;
    private String mText;
    /**
     * Stays 0 unless the four-argument constructor is used.
     */
    private int mPermission;
    /**
     * Only the position constructor sets this to true. Because position 0 is a valid target,
     * callers should test this flag, not the position.
     */
    private boolean isLinkMain;
    private Class mLinkActivityClazz;
    private int mPosition;
    private Intent mLinkIntent;
    private String mNumTag;

    /**
     * @param iconResId          图标id
     * @param text               描述
     * @param linkActivityClazz  超链的activity class
     */
    public UserCenterCardBean(int iconResId, String text, Class linkActivityClazz) {
        mIconResId = iconResId;
        mText = text;
        mLinkActivityClazz = linkActivityClazz;
    }

    /**
     * The class stays null here, so a click starts this intent directly.
     */
    public UserCenterCardBean(int iconResId, String text, Intent linkIntent) {
        mIconResId = iconResId;
        mText = text;
        mLinkIntent = linkIntent;
    }

    /**
     * @param iconResId          图标id
     * @param text               描述
     * @param mainPosition       跳转到主页的位置
     */
    public UserCenterCardBean(int iconResId, String text, int mainPosition) {
        // Sets only the icon, the text and a main-page position, and leaves the class and intent
        // null.
        mIconResId = iconResId;
        mText = text;
        mPosition = mainPosition;
        isLinkMain = true;
    }

    /**
     * @param iconResId         图标id
     * @param text              描述
     * @param linkActivityClazz 超链的activity class
     * @param permission        展示的权限
     */
    public UserCenterCardBean(int iconResId, String text, Class linkActivityClazz, int permission) {
        mIconResId = iconResId;
        mText = text;
        mLinkActivityClazz = linkActivityClazz;
        mPermission = permission;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public String getText() {
        return mText;
    }

    public Class getLinkActivityClazz() {
        return mLinkActivityClazz;
    }

    public String getNumTag() {
        return mNumTag;
    }

    public int getPermission() {
        return mPermission;
    }

    public boolean isLinkMain() {
        return isLinkMain;
    }

    public int getPosition() {
        return mPosition;
    }

    public Intent getLinkIntent() {
        return mLinkIntent;
    }
}
