package com.zenvevia.yzd.utils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class CharacterHelper {
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
    private static final Pattern ISO_8859_1 = Pattern.compile("[\\u0000-\\u00ff]*");

    /**
     * 是否含有汉字：按ISO-8859-1读出的GB2312字节，转换后含有汉字
     */
    public static boolean isChinese(String str) {
        return str != null && ISO_8859_1.matcher(str).matches()
                && CHINESE.matcher(transform(str, "ISO-8859-1", "GB2312")).find();
    }

    /**
     * 按fromCharset取字节，再按toCharset重新解码；编码不支持时原样返回
     */
    public static String transform(String str, String fromCharset, String toCharset) {
        try {
            return new String(str.getBytes(fromCharset), toCharset);
        } catch (UnsupportedEncodingException e) {
            LogHelper.d(e);
            return str;
        }
    }
}
