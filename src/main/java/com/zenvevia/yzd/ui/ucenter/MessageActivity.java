/*
 * Fetches the notice list when created and parses the reply as a JSON array. Each entry's title
 * and date appear as a list row, and tapping a row opens HtmlViewActivity with that entry's title
 * and message. If parsing fails, the error is logged, a toast appears and no adapter is set.
 */
package com.zenvevia.yzd.ui.ucenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvevia.common.utils.EventRegisterHelper;
import com.zenvevia.yzd.MyApplication;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.constants.UrlConstants;
import com.zenvevia.yzd.ui.BaseActivity;
import com.zenvevia.yzd.ui.HtmlViewActivity;
import com.zenvevia.yzd.utils.LogHelper;
import com.zenvevia.yzd.utils.ToastHelper;

public class MessageActivity extends BaseActivity {
    private static final int REQUEST_MESSAGE_NOTICE = 1001;
    private ListView mMessageContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setTopTitle("示例不动产服务平台");
        mMessageContainer = (ListView) findViewById(R.id.message_container);
        simpleFetchDataFromServer(REQUEST_MESSAGE_NOTICE, UrlConstants.QUERY_MESSAGE_NOTICE_LIST);
    }

    @Override
    protected void onSimpleFetchDataResult(int requestCode, String data) {
        if (requestCode == REQUEST_MESSAGE_NOTICE) {
            JsonArray arr;
            try {
                // Catches both invalid JSON and a reply that is not an array.
                arr = new JsonParser().parse(data).getAsJsonArray();
            } catch (Exception e) {
                LogHelper.d(e);
                ToastHelper.show(this, "网络错误");
                return;
            }
            mMessageContainer.setAdapter(new MessageAdapter(arr));
        }
    }

    private class MessageAdapter extends BaseAdapter {
        private JsonArray mDataArray;

        private MessageAdapter(JsonArray dataList) {
            mDataArray = dataList;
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not used, so every call inflates a fresh row.
            View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.message_item, null);
            JsonObject jsonObject = mDataArray.get(position).getAsJsonObject();
            // The id is read but not kept. Each entry needs "id", "title", "msg" and "n_date" as
            // primitive values, or building its row fails.
            jsonObject.getAsJsonPrimitive("id").getAsString();
            String title = jsonObject.getAsJsonPrimitive("title").getAsString();
            String msg = jsonObject.getAsJsonPrimitive("msg").getAsString();
            // The date string is shown exactly as the server sends it.
            String dateString = jsonObject.getAsJsonPrimitive("n_date").getAsString();

            TextView titleTV = (TextView) view.findViewById(R.id.title);
            TextView dateTV = (TextView) view.findViewById(R.id.date);

            titleTV.setText(title);
            dateTV.setText(dateString);

            EventRegisterHelper.with(view).register(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message text appears only in the opened activity, never in the row
                    // itself.
                    startActivity(HtmlViewActivity.newIntent(MessageActivity.this, title, msg));
                }
            });

            return view;
        }
    }
}
