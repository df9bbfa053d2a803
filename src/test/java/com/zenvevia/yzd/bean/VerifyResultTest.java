/*
 * Parses three server records that differ only in status and area name, binds each to an inflated
 * result row, and compares the row's visible texts in order. A logged-in account is saved first
 * because each row shows the applicant's account name. The test also covers a record without table
 * data, a JSON object in place of an array, and a null array.
 */
package com.zenvevia.yzd.bean;

import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.JsonArray;
import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.utils.JsonHelper;
import com.zenvevia.yzd.utils.SessionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** VerifyResult: parsing the server's records, and the status, date, area and id that a row shows. */
@RunWith(RobolectricTestRunner.class)
public class VerifyResultTest {
    /**
     * The record template has two slots, status and then area name, and keeps the table-data array
     * last so that the regex further down can cut it off.
     */
    private static final String RECORD = "{\"id\":\"7\",\"ywName\":\"商品房买卖\",\"status\":\"%s\",\"quyuName\":\"%s\","
            + "\"remark\":\"\",\"adate\":\"2024-05-06 23:20:00\",\"biaogeData\":[{\"typeName\":\"房屋买卖契约\"}]}";
    /**
     * These are the row texts before the status-specific tail: the first slot holds the status
     * text with its newline, or nothing, and the second holds the area.
     */
    private static final String HEAD = "商品房买卖\n审核状态：\n%s申请人：\n张三\n申报日期：\n2024-05-06\n办理网点：\n%s\n";

    @Test
    public void recordsParseAndShowTheirStatusTexts() {
        SessionHelper.saveInLocal(RuntimeEnvironment.getApplication(), User.parseByResponse(JsonHelper.parseJsonObject("{\"u_account\":\"张三\"}")));
        List<VerifyResult> results = VerifyResult.parse("[" + String.format(RECORD, "2", "") + ","
                + String.format(RECORD, "1", "城东国土所") + "," + String.format(RECORD, "5", "") + "]");
        assertEquals(Collections.singletonList("房屋买卖契约"), results.get(0).getBiaoges());
        // An empty area name shows as the default service centre. Status 2 adds 未通过 and a 办理业务
        // line with the record id, status 1 adds 已通过 and a prompt, and status 5 adds neither.
        assertEquals(String.format(HEAD, "未通过\n", "政务服务中心") + "办理业务(7号)\n", shown(results.get(0)));
        assertEquals(String.format(HEAD, "已通过\n", "城东国土所") + "请到所选网点办理\n", shown(results.get(1)));
        assertEquals(String.format(HEAD, "", "政务服务中心"), shown(results.get(2)));
        VerifyResult noTables = VerifyResult.parse("[" + String.format(RECORD, "2", "").replaceAll(",\"biaogeData.*]", "") + "]").get(0);
        assertEquals(String.format(HEAD, "未通过\n", "政务服务中心") + "办理业务(7号)\n", shown(noTables));

        // A JSON object instead of an array yields null, while a null JsonArray yields an empty
        // list.
        assertNull(VerifyResult.parse("{}"));
        assertTrue(VerifyResult.parse((JsonArray) null).isEmpty());
    }

    private static String shown(VerifyResult result) {
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.item_verify_result, null);
        result.bindView(row);
        return Host.texts(row);
    }
}
