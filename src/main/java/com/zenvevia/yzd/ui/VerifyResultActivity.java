/*
 * Lists the user's review results and lets the user set a service area on rows that offer one.
 * Loading is chained: onCreate requests the results; their JSON reaches initData through
 * mUpdateViewHandler; initData builds the list and only then requests the area list. That second
 * answer, also sent through the handler, builds mAreaAdapter and wires it into every row view
 * created so far. The network callbacks pass view updates to the handler as messages with JSON
 * strings in a Bundle. The handler is created in onCreate and so runs on the main thread. Rows
 * whose status is not OK open VerifyResultOperationActivity. When that screen returns
 * RESULT_OPERATION, the matching row is removed.
 */
package com.zenvevia.yzd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvevia.common.utils.EventRegisterHelper;
import com.zenvevia.yzd.MyApplication;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.bean.SpinnerItem;
import com.zenvevia.yzd.bean.VerifyResult;
import com.zenvevia.yzd.constants.UrlConstants;
import com.zenvevia.yzd.utils.DimenHelper;
import com.zenvevia.yzd.utils.LogHelper;
import com.zenvevia.yzd.utils.RequestHelper;
import com.zenvevia.yzd.utils.ResponseHelper;
import com.zenvevia.yzd.utils.ToastHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class VerifyResultActivity extends BaseActivity {

    /**
     * REQUEST_OPERATION is sent to the operation screen. RESULT_OPERATION is public because that
     * screen sets it as its result after a delete.
     */
    private static final int REQUEST_OPERATION = 3001;
    public static final int RESULT_OPERATION = 3002;

    /**
     * The three ints are the what-codes mUpdateViewHandler switches on. The three strings are the
     * Bundle keys their payloads are stored under.
     */
    private static final int UPDATE_VERIFY_RESULT_VIEW = 2001;
    private static final int UPDATE_AREA_LIST = 2002;
    private static final int AREA_CHANGE = 2003;
    private static final String VERIFY_RESULT = "verify_result";
    private static final String AREA_LIST = "area_list";
    private static final String CURRENT_AREA = "curArea";

    private RecyclerView mResultContainer;
    /**
     * Each row view inflated by ResultAdapter, added in onCreateViewHolder and not removed in this
     * class. initAreaData uses the list to wire spinners into rows that were created before the
     * area list arrived.
     */
    private List<View> mResultViewList = new ArrayList<>();
    /**
     * Stays null until the area list is parsed. ResultHolder.bind checks it to decide whether a
     * row's spinner can be wired yet.
     */
    private ArrayAdapter<SpinnerItem> mAreaAdapter;

    private Handler mUpdateViewHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_result);
        setTopTitle("反馈审查结果");

        mUpdateViewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_VERIFY_RESULT_VIEW:
                        initData(msg.getData().getString(VERIFY_RESULT));
                        break;
                    case UPDATE_AREA_LIST:
                        initAreaData(msg.getData().getString(AREA_LIST));
                        break;
                    case AREA_CHANGE:
                        // The view to update travels in msg.obj and the new area name in the
                        // Bundle. This case runs on into default, which only breaks.
                        updateViewAfterAreaChange((View) msg.obj, msg.getData().getString(CURRENT_AREA));
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        fetchDataFromServer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The VerifyResult count-down runs only while this screen is in the foreground: it is
        // resumed here, paused in onPause and destroyed in onDestroy.
        VerifyResult.continueCountDown();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        VerifyResult.pauseCountDown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VerifyResult.destroyCountDown();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The operation screen returns its own launching intent, so djId is the id the row was
        // opened with. For example, with rows [A, B, C] and B deleted, indexOf gives 1, and
        // remove(1) drops B and notifies position 1.
        if (requestCode == REQUEST_OPERATION && resultCode == RESULT_OPERATION) {
            String djId = data.getStringExtra(VerifyResultOperationActivity.EXTRA_DENGJI_ID);
            LogHelper.d("onActivityResult : djId = " + djId);
            ResultAdapter adapter = (ResultAdapter)mResultContainer.getAdapter();
            adapter.remove(adapter.indexOf(djId));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on the main thread from the handler. It parses the results, sets a one-column grid and
     * attaches the adapter before starting the area fetch.
     */
    private void initData(String dataJson) {
        List<VerifyResult> datas = VerifyResult.parse(dataJson);

        mResultContainer = (RecyclerView) findViewById(R.id.verify_result_container);
        mResultContainer.setLayoutManager(new GridLayoutManager(this, 1));
        mResultContainer.setAdapter(new ResultAdapter(datas));

        // The area list is requested only now. Rows created before it arrives are wired in
        // initAreaData; rows bound after it arrives are wired in ResultHolder.bind.
        fetchAreaDataFromServer();
    }

    /**
     * If parsing fails, the error is logged and the method returns, leaving mAreaAdapter null, so
     * no spinner gets a list.
     */
    private void initAreaData(String dataJson) {

        JsonArray array = null;
        try {
            array = new JsonParser().parse(dataJson).getAsJsonArray();
        } catch (Exception e) {
            LogHelper.d(e);
            return;
        }
        final List<SpinnerItem> items = new ArrayList<>();
        for (int i = 0; i < array.size(); ++i) {
            JsonObject jsonObject = array.get(i).getAsJsonObject();
            String id = jsonObject.getAsJsonPrimitive("id").getAsString();
            // Entries with id "-1" are left out of the choices. For example,
            // [{"id":"-1",…},{"id":"7","name":"X"}] gives one item, (7, X).
            if ("-1".equals(id))
                continue;
            String name = jsonObject.getAsJsonPrimitive("name").getAsString();
            items.add(new SpinnerItem(id, name));
        }
        // ArrayAdapter shows each SpinnerItem through its toString(). One adapter instance is
        // shared by every row's spinner.
        mAreaAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        mAreaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Wires only the rows that already exist; rows created later are handled in bind.
        for (final View view : mResultViewList) {
            initAreaView(view);
        }
    }

    // 给含网点选择的行设置网点列表及确定网点事件
    private void initAreaView(final View view) {
        final Spinner spinner = (Spinner) view.findViewById(R.id.area_list);
        if (spinner != null) {
            spinner.setAdapter(mAreaAdapter);
            Button chooseArea = (Button) view.findViewById(R.id.choose_area);
            EventRegisterHelper.with(chooseArea).register(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getSelectedItem is null when nothing can be selected, for example with an
                    // empty area list. In that case the user is asked to choose and no request is
                    // made.
                    final SpinnerItem item = (SpinnerItem)spinner.getSelectedItem();
                    if (item == null) {
                        VerifyResultActivity.this.showDialog("请选择网点");
                        return;
                    }
                    VerifyResultActivity.this.modifyArea(view, item);
                }
            });
        }
    }

    /**
     * Runs on the main thread from the AREA_CHANGE message. It swaps the row's status view for the
     * "has area" status layout and shows the new area name.
     */
    private void updateViewAfterAreaChange(View view, String currentAreaName) {
        ViewGroup container = (ViewGroup) view.findViewById(R.id.status_container);
        TextView newView = (TextView) LayoutInflater.from(this).inflate(R.layout.item_verify_result_status_ok_has_area, null);
        DimenHelper.resizeDrawable(newView, 0, 27, 21);
        // The old status views are removed first, so the container ends up holding exactly the one
        // new view.
        container.removeAllViews();
        container.addView(newView);

        TextView textView = (TextView) view.findViewById(R.id.area);
        textView.setText(currentAreaName);
    }

    /**
     * The row view's tag is read as its registration id, and the matching VerifyResult is found by
     * it. The id and the chosen area id are posted to MODIFY_AREA. On success the model's area is
     * updated and AREA_CHANGE is posted, so the handler updates the row on the main thread.
     */
    private void modifyArea(final View view, final SpinnerItem item) {
        Map<String, Object> params = new HashMap<>(2);

        String djId = (String)view.getTag();
        ResultAdapter adapter = (ResultAdapter) mResultContainer.getAdapter();
        // The tag must match an id in the adapter list, because indexOf returns -1 otherwise.
        final VerifyResult result = adapter.mResultList.get(adapter.indexOf(djId));

        params.put("id", djId);
        params.put("quyu", item.getId());

        RequestHelper.request(UrlConstants.MODIFY_AREA, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastHelper.show("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseHelper responseHelper = new ResponseHelper(response);
                if (responseHelper.isFailure()) {
                    showDialog(responseHelper.message());
                } else {
                    showDialog("变更网点成功");
                    // The same getValue() string goes into the model and into the message. The
                    // stored area and the row text therefore agree, and a later rebind shows the
                    // new area.
                    result.setArea(item.getValue());
                    Message message = mUpdateViewHandler.obtainMessage(AREA_CHANGE);
                    message.obj = view;
                    Bundle bundle = new Bundle();
                    bundle.putString(CURRENT_AREA, item.getValue());
                    message.setData(bundle);
                    mUpdateViewHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * bind runs on every rebind of a recycled view. Listeners are therefore reset each time rather
     * than set once in the constructor.
     */
    private class ResultHolder extends RecyclerView.ViewHolder {

        public ResultHolder(View itemView) {
            super(itemView);
        }

        public void bind(final VerifyResult data, int position) {
            data.bindView(itemView);
            if (mAreaAdapter != null) {
                initAreaView(itemView);
            }
            // Only rows that are not STATUS_OK get a status click. That click opens the operation
            // screen with the result's id, type and reason, and waits for a result.
            if (!VerifyResult.STATUS_OK.equals(data.getStatus())) {
                EventRegisterHelper.with(itemView.findViewById(R.id.status)).register(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(VerifyResultOperationActivity.newIntent(VerifyResultActivity.this, data.getId(), data.getType(), data.getReason()), REQUEST_OPERATION);
                    }
                });
            } else {
                // The listener is cleared for OK rows so a recycled view does not keep a click
                // handler from an earlier non-OK row.
                itemView.findViewById(R.id.status).setOnClickListener(null);
            }
        }
    }

    /**
     * Holds the list handed over by initData and edits it in place. indexOf and remove let the
     * activity address rows by result id.
     */
    private class ResultAdapter extends RecyclerView.Adapter<ResultHolder> {

        private List<VerifyResult> mResultList;

        public ResultAdapter(List<VerifyResult> list) {
            mResultList = list;
        }

        /**
         * Linear search that returns the first row whose id equals the given id, or -1 if there is
         * none.
         */
        public int indexOf(String id) {
            for (int i = 0; i < mResultList.size(); i++) {
                if (mResultList.get(i).getId().equals(id)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * The list shrinks before notifyItemRemoved, so the RecyclerView sees the new count when
         * it animates the removal.
         */
        public void remove(int position) {
            mResultList.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent. Each new view is recorded in mResultViewList so the area
            // list can be wired into it later.
            View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.item_verify_result, null);
            mResultViewList.add(view);
            return new ResultHolder(view);
        }

        @Override
        public void onBindViewHolder(ResultHolder holder, int position) {
            holder.bind(mResultList.get(position), position);
        }

        @Override
        public int getItemCount() {
            return mResultList.size();
        }
    }


    /**
     * The successMsg array is turned back into a string so it fits in a Bundle. initData parses it
     * again on the main thread.
     */
    private void fetchDataFromServer() {
        RequestHelper.request(UrlConstants.BOOK_IN_RESULT_VERIFY, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastHelper.show("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseHelper responseHelper = new ResponseHelper(response);
                if (responseHelper.isFailure()) {
                    showDialog(responseHelper.message());
                } else {
                    JsonObject result = responseHelper.getBodyJson();
                    Message message = mUpdateViewHandler.obtainMessage(UPDATE_VERIFY_RESULT_VIEW);
                    Bundle bundle = new Bundle();
                    bundle.putString(VERIFY_RESULT, result.getAsJsonArray("successMsg").toString());
                    message.setData(bundle);
                    mUpdateViewHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Same pattern as fetchDataFromServer, but for the area list. It is only called from initData,
     * after the results are shown.
     */
    private void fetchAreaDataFromServer() {
        RequestHelper.request(UrlConstants.QUERY_AREA_LIST, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastHelper.show("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseHelper responseHelper = new ResponseHelper(response);
                if (responseHelper.isFailure()) {
                    showDialog(responseHelper.message());
                } else {
                    JsonObject result = responseHelper.getBodyJson();
                    Message message = mUpdateViewHandler.obtainMessage(UPDATE_AREA_LIST);
                    Bundle bundle = new Bundle();
                    bundle.putString(AREA_LIST, result.getAsJsonArray("successMsg").toString());
                    message.setData(bundle);
                    mUpdateViewHandler.sendMessage(message);
                }
            }
        });
    }
}
