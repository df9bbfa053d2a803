/*
 * Pairs an id with a display value. toString returns the value, so views that show toString(),
 * such as VerticalTextView, display it.
 */
package com.zenvevia.yzd.bean;

/**
 * 下拉框（及新闻列表）的一项：id 提交给服务器，value 显示给用户
 */
public class SpinnerItem {
    private String mId;
    private String mValue;

    public SpinnerItem(String id, String value) {
        mId = id;
        mValue = value;
    }

    public String getId() {
        return mId;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
