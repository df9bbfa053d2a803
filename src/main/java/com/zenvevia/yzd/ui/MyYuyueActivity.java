/*
 * Shows the user's appointments from the server and lets each one be cancelled. Both requests go
 * through simpleFetchDataFromServer with different request codes, and onSimpleFetchDataResult
 * tells the replies apart by those codes. A list reply builds a new adapter. A cancel reply shows
 * a toast and fetches the list again, so the screen matches the server after each cancel.
 */
package com.zenvevia.yzd.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenvevia.common.utils.EventRegisterHelper;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.constants.UrlConstants;
import com.zenvevia.yzd.utils.JsonHelper;
import com.zenvevia.yzd.utils.ToastHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的预约：列出用户的预约，可取消
 */
public class MyYuyueActivity extends BaseActivity {
    /**
     * Request codes passed to simpleFetchDataFromServer and returned to onSimpleFetchDataResult.
     */
    private static final int REQUEST_YUYUE_LIST = 5001;
    private static final int REQUEST_CANCEL = 5002;

    private ListView mYuyueList;
    private View mEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_yuyue);
        setTopTitle("我的预约");
        mYuyueList = (ListView) findViewById(R.id.yuyue_list);
        mEmpty = findViewById(R.id.empty);
        simpleFetchDataFromServer(REQUEST_YUYUE_LIST, UrlConstants.YU_YUE_LIST);
    }

    @Override
    protected void onSimpleFetchDataResult(int requestCode, String data) {
        if (requestCode == REQUEST_YUYUE_LIST) {
            JsonArray array = JsonHelper.parseJsonArray(data);
            // The empty view shows only when the array has no entries; the list still gets an
            // adapter with zero rows.
            mEmpty.setVisibility(array.size() == 0 ? View.VISIBLE : View.GONE);
            mYuyueList.setAdapter(new YuyueAdapter(array));
        } else if (requestCode == REQUEST_CANCEL) {
            ToastHelper.show("已取消预约");
            simpleFetchDataFromServer(REQUEST_YUYUE_LIST, UrlConstants.YU_YUE_LIST);
        }
    }

    /**
     * Holds the parsed array as it is; each row reads its fields from the JsonObject at its
     * position.
     */
    private class YuyueAdapter extends BaseAdapter {
        private JsonArray mDataArray;

        private YuyueAdapter(JsonArray dataArray) {
            mDataArray = dataArray;
        }

        @Override
        public int getCount() {
            return mDataArray.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position is used instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(MyYuyueActivity.this).inflate(R.layout.item_my_yuyue, parent, false);
            final JsonObject yuyue = mDataArray.get(position).getAsJsonObject();
            TextView title = (TextView) view.findViewById(R.id.title);
            // The title shows lxName followed by wdName in full-width brackets, as A（B）. The date
            // line joins day and timeName with a space.
            title.setText(JsonHelper.getString(yuyue, "lxName") + "（" + JsonHelper.getString(yuyue, "wdName") + "）");
            TextView date = (TextView) view.findViewById(R.id.date);
            date.setText(JsonHelper.getString(yuyue, "day") + " " + JsonHelper.getString(yuyue, "timeName"));
            EventRegisterHelper.with(view.findViewById(R.id.cancel)).register(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends only the appointment's id; the list is refreshed when the cancel reply
                    // arrives.
                    Map<String, Object> params = new HashMap<>();
                    params.put("id", JsonHelper.getString(yuyue, "id"));
                    simpleFetchDataFromServer(REQUEST_CANCEL, UrlConstants.YU_YUE_CANCEL, params);
                }
            });
            return view;
        }
    }
}
