/*
 * Holds shared string keys and a lookup map that the static block fills once, when the class is
 * initialised; RESULT_BODY is the JSON field BaseOperation reads for a reply body.
 */
package com.zenvevia.yzd.constants;

import java.util.HashMap;
import java.util.Map;

public class BusConstants {
    public static final String ERROR = "error";
    public static final String RESULT_BODY = "body";
    /** 表格文件名和表名的双向对应关系 */
    public static final Map<String, String> BIAOGE_FILE_TABLE_MAP = new HashMap<String, String>();


    static {
        // Thirteen pairs give 26 entries, because no file name here equals a table name; a later
        // pair whose string matched an earlier key would overwrite that entry.
        addInBiaogeFileMap("w_diya.jsp", "diyajiazhi");
        addInBiaogeFileMap("w_dyyueding.jsp", "diyayueding");
        addInBiaogeFileMap("w_gmyueding.jsp", "feneyueding");
        addInBiaogeFileMap("w_hunhou.jsp", "hunhou");
        addInBiaogeFileMap("w_hunqian.jsp", "hunqian");
        addInBiaogeFileMap("w_hunyin.jsp", "hunyin");
        addInBiaogeFileMap("w_qiyue.jsp", "qiyue");
        addInBiaogeFileMap("w_shenfenzheng.jsp", "shenfenzheng");
        addInBiaogeFileMap("w_shenqingbiao.jsp", "shenqingbiao");
        addInBiaogeFileMap("w_weituoshu.jsp", "weituoshu");
        addInBiaogeFileMap("w_xunwen.jsp", "xunwen");
        addInBiaogeFileMap("w_ygyueding.jsp", "yuegaoyueding");
        addInBiaogeFileMap("w_yugou.jsp", "yugoudiyayueding");
    }

    /**
     * Stores the pair in both directions, so get("w_diya.jsp") yields "diyajiazhi" and
     * get("diyajiazhi") yields "w_diya.jsp".
     */
    private static void addInBiaogeFileMap(String key, String value) {
        BIAOGE_FILE_TABLE_MAP.put(key, value);
        BIAOGE_FILE_TABLE_MAP.put(value, key);
    }


    public static final String USER_SESSION_LOCAL_KEY = "user_session";
}
