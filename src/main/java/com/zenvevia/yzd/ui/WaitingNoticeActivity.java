/*
 * Fetches the number of people waiting at each service window and shows them in a ListView. The
 * answer arrives in onSimpleFetchDataResult under QUERY_WAITING_NOTICE. It is parsed as a JSON
 * array and placed under a heading row built on the device.
 */
package com.zenvevia.yzd.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.constants.UrlConstants;
import com.zenvevia.yzd.utils.DateHelper;
import com.zenvevia.yzd.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaitingNoticeActivity extends BaseActivity {

    /**
     * Request code for the waiting-count fetch; results under other codes are ignored.
     */
    private static final int QUERY_WAITING_NOTICE = 4001;
    private static final String WAITING_NOTICE_RESULT = "waitingNotice";
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_notice);

        setTopTitle("等候人数查询");

        mListView = (ListView) findViewById(R.id.list_container);
        fetchDataFromServer();
    }

    @Override
    protected void onSimpleFetchDataResult(int requestCode, String data) {
        if (QUERY_WAITING_NOTICE == requestCode) {
            JsonArray array = null;
            try {
                // If the data is not a JSON array, the error is logged and the list is left
                // without an adapter.
                array = new JsonParser().parse(data).getAsJsonArray();
            } catch (Exception e) {
                LogHelper.d(e);
                return;
            }
            List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
            // The heading row uses the same item layout as the data rows and scrolls with them. It
            // shows a window label with today's date, in yyyy-MM-dd form, beside the count column
            // title.
            Map<String, String> first = new HashMap<>(2);
            first.put("name", "办理窗口" + DateHelper.formatNow("yyyy-MM-dd"));
            first.put("num", "等候人数");
            listData.add(first);

            for (int i = 0; i < array.size(); ++i) {
                JsonObject jsonObject = array.get(i).getAsJsonObject();
                Map<String, String> map = new HashMap<>(2);
                // Each entry needs sname and waitNum. For example, {"sname":"A","waitNum":3} gives
                // a row showing A and 3, since getAsString also turns numbers into text.
                map.put("name", jsonObject.getAsJsonPrimitive("sname").getAsString());
                map.put("num", jsonObject.getAsJsonPrimitive("waitNum").getAsString());
                listData.add(map);
            }

            // Keys and view ids pair up by position: "name" goes to R.id.name and "num" goes to
            // R.id.num.
            SimpleAdapter adapter = new SimpleAdapter(this, listData, R.layout.item_waiting_notice, new String[]{"name", "num"},
                    new int[]{R.id.name, R.id.num});

            mListView.setAdapter(adapter);
        }
    }

    private void fetchDataFromServer() {
        simpleFetchDataFromServer(QUERY_WAITING_NOTICE, UrlConstants.WAITING_NOTICE);
    }

}
