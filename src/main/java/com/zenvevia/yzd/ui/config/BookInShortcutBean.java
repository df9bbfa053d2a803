/*
 * Holds one shortcut entry made of an id, image path, display text and an optional list of child
 * entries of the same type. Whether that list has entries decides if a row opens a dataset
 * directly or shows a nested list.
 */
package com.zenvevia.yzd.ui.config;

import java.util.List;

public class BookInShortcutBean {

    private String mId;
    private String mImageUrl; // 图片地址
    private String mText; // 显示的文字
    /**
     * Starts at -1 until setImageResId is called.
     */
    private int mImageResId = -1;
    private List<BookInShortcutBean> mChilds;

    public BookInShortcutBean(String id, String imageUrl, String text) {
        mId = id;
        mImageUrl = imageUrl;
        mText = text;
    }

    /**
     * True when the child list is null or empty, whatever the name suggests. For example, an empty
     * list gives isChild() true and hasChild() false.
     */
    public boolean isChild() {
        return !(mChilds != null && mChilds.size() > 0);
    }

    public boolean hasChild() {
        return !isChild();
    }

    public int getImageResId() {
        return mImageResId;
    }

    public void setImageResId(int imageResId) {
        mImageResId = imageResId;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public List<BookInShortcutBean> getChilds() {
        return mChilds;
    }

    public void setChilds(List<BookInShortcutBean> childs) {
        mChilds = childs;
    }
}
