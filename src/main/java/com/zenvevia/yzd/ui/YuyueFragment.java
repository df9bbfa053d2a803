/*
 * Builds a yuyue request form whose layout depends on whether the session user isCommoner. During
 * view creation it fills the type spinner from a fixed list and asks the server for the time slots
 * and service windows. The date field is set through DatePickerFragment, whose result comes back
 * in onActivityResult and is stored as yyyy-MM-dd text. Submitting collects the form in
 * getYuyueParameterMap and sends it only when that returns a map. Both server calls report back
 * through onSimpleFetchDataResult, which tells them apart by the request code passed to
 * simpleFetchDataFromServer.
 */
package com.zenvevia.yzd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvevia.common.utils.EventRegisterHelper;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.bean.SpinnerItem;
import com.zenvevia.yzd.constants.UrlConstants;
import com.zenvevia.yzd.utils.CheckUtils;
import com.zenvevia.yzd.utils.JsonHelper;
import com.zenvevia.yzd.utils.LogHelper;
import com.zenvevia.yzd.utils.SessionHelper;
import com.zenvevia.yzd.utils.ToastHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YuyueFragment extends BaseFragment {

    /**
     * Every instance made here gets MainActivity.LOGIN_CHECK as its arguments bundle.
     */
    public static YuyueFragment newInstance() {
        YuyueFragment fragment = new YuyueFragment();
        fragment.setArguments(MainActivity.LOGIN_CHECK);
        return fragment;
    }

    /**
     * Request codes that tell the init and submit responses apart in the result callbacks, so the
     * two values must differ.
     */
    private static final int REQUEST_INIT_DATA = 2002;
    private static final int REQUEST_SUBMIT = 2003;

    private Spinner mType; // 预约类型spinner
    private TextView mAccountName;
    private TextView mChooseDate;
    private Spinner mChooseTime;
    private Spinner mServiceWindow;
    private EditText mOperatorName; // 墩主姓名
    private EditText mPhone; // 联系电话
    private Button mSubmitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // The layout is chosen per user type, and every view looked up below is read from
        // whichever layout was inflated.
        if (SessionHelper.currentUser(getActivity()).isCommoner()) {
            v = inflater.inflate(R.layout.fragment_yuyue_commoner, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_yuyue_baron, container, false);
        }

        mType = (Spinner) v.findViewById(R.id.yuyue_type);
        mChooseDate = (TextView) v.findViewById(R.id.choose_date);
        mChooseTime = (Spinner) v.findViewById(R.id.choose_time);
        mServiceWindow = (Spinner) v.findViewById(R.id.service_window);
        // Operator and phone may be absent from a layout; getYuyueParameterMap then reads them as
        // empty strings instead of dereferencing null.
        mOperatorName = (EditText) v.findViewById(R.id.operator);
        mPhone = (EditText) v.findViewById(R.id.phone);
        mSubmitButton = (Button) v.findViewById(R.id.submit);
        mAccountName = (TextView) v.findViewById(R.id.account_name);

        mAccountName.setText(SessionHelper.currentUserName());

        EventRegisterHelper.with(mChooseDate).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the field already holds a yyyy-MM-dd date, the picker opens on it; empty or
                // unparsable text leaves date null.
                Date date = null;
                if (CheckUtils.isNotEmpty(mChooseDate.getText())) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        date = format.parse(mChooseDate.getText().toString());
                    } catch (ParseException ignore) {
                    }
                }
                DatePickerFragment.showMe(YuyueFragment.this, date, 7);
            }
        });

        // Fixed type choices, each pairing the id sent as yuyue.wd with its label. The ids skip 1,
        // so a spinner position is not the id: the third entry sends "3".
        SpinnerItem[] spinnerItems = new SpinnerItem[]{
                new SpinnerItem("0", "灌云县政务服务中心（国土局窗口）")
                , new SpinnerItem("2", "不动产所在地国土所")
                , new SpinnerItem("3", "灌云县农商行网点")
                , new SpinnerItem("4", "灌云公积金网点")
        };
        ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(getActivity(),
                R.layout.simple_spinner_item, spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mType.setAdapter(adapter);


        EventRegisterHelper.with(mSubmitButton).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = getYuyueParameterMap();
                // A null map means a validation dialog has already been shown, so nothing is sent.
                if (params != null)
                    simpleFetchDataFromServer(REQUEST_SUBMIT,
                            UrlConstants.YU_YUE_SAVE, params);
            }
        });
        // Until this response arrives, the time and window spinners have no adapter and their
        // selections are null, so a submit is rejected by getYuyueParameterMap.
        simpleFetchDataFromServer(REQUEST_INIT_DATA, UrlConstants.YU_YUE_CATEGORY);
        return v;
    }

    @Override
    protected void onSimpleFetchDataResult(int requestCode, String data) {
        if (requestCode == REQUEST_SUBMIT) {
            // Shows the success toast, then hands control to MainActivity.go with argument 4.
            ToastHelper.show("预约成功");
            MainActivity.go(getActivity(), 4);
        } else if (requestCode == REQUEST_INIT_DATA) {
            JsonObject jsonObject;
            // A body that is not a JSON object is logged and ignored, leaving the time and window
            // spinners empty.
            try {
                jsonObject = new JsonParser().parse(data).getAsJsonObject();
            } catch (Exception e) {
                LogHelper.d(e);
                return;
            }
            // Each "param" object gives its id from "value" and its display text from "text", the
            // reverse of what the local names suggest. An entry with either one empty is dropped.
            JsonArray timeLimits = jsonObject.getAsJsonArray("param");
            List<SpinnerItem> timeArr = new ArrayList<>(timeLimits.size());
            for (int i = 0; i < timeLimits.size(); ++i) {
                JsonObject timeJson = timeLimits.get(i).getAsJsonObject();
                String value = JsonHelper.getString(timeJson, "text");
                String id = JsonHelper.getString(timeJson, "value");
                if (!CheckUtils.hasEmpty(id, value)) {
                    timeArr.add(new SpinnerItem(id, value));
                }
            }
            ArrayAdapter<SpinnerItem> timeArrAdapter = new ArrayAdapter<SpinnerItem>(getActivity(),
                    R.layout.simple_spinner_item, timeArr);
            mChooseTime.setAdapter(timeArrAdapter);

            // Window entries take their id from "id" and their text from "name", with the same
            // rule for dropping empty entries.
            JsonArray serverWindows = jsonObject.getAsJsonArray("myservice");
            List<SpinnerItem> windowsArr = new ArrayList<>(serverWindows.size());
            for (int i = 0; i < serverWindows.size(); ++i) {
                JsonObject windowsJson = serverWindows.get(i).getAsJsonObject();
                String value = JsonHelper.getString(windowsJson, "name");
                String id = JsonHelper.getString(windowsJson, "id");
                if (!CheckUtils.hasEmpty(id, value)) {
                    windowsArr.add(new SpinnerItem(id, value));
                }
            }
            ArrayAdapter<SpinnerItem> windowArrAdapter = new ArrayAdapter<SpinnerItem>(getActivity(),
                    R.layout.simple_spinner_item, windowsArr);
            mServiceWindow.setAdapter(windowArrAdapter);
        }
    }

    @Override
    protected void onSimpleFetchDataFail(int requestCode, String errorMessage) {
        ToastHelper.show(errorMessage);
    }

    @Override
    protected void onSimpleFetchDataException(int requestCode) {
        ToastHelper.show("网络故障");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a non-null date from the picker changes the field; any other result leaves the
        // current text in place.
        Date date = DatePickerFragment.getDateOnActivityResult(requestCode, resultCode, data);
        if (date != null) {
            // Uses the same pattern that the date click listener parses, so reopening the picker
            // starts on this date.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            mChooseDate.setText(format.format(date)); // !!! 不能设置成date.toString
        }
    }

    /**
     * Returns the request map, or null after showing a dialog. The date is checked before the time
     * and window, so an empty date is reported first. The type is not null-checked because its
     * adapter is the fixed list set in onCreateView.
     */
    private Map<String, Object> getYuyueParameterMap() {
        SpinnerItem type = (SpinnerItem) mType.getSelectedItem();
        SpinnerItem window = (SpinnerItem) mServiceWindow.getSelectedItem();
        SpinnerItem chooseTime = (SpinnerItem) mChooseTime.getSelectedItem();
        String chooseDate = mChooseDate.getText().toString();
        String operator = (mOperatorName == null) ? "" : mOperatorName.getText().toString();
        String phone = (mPhone == null) ? "" : mPhone.getText().toString();

        BaseActivity baseActivity = (BaseActivity) getActivity();
        Map<String, Object> param;
        if (CheckUtils.isEmpty(chooseDate)) {
            baseActivity.showDialog("请选择预约日期");
            param = null;
        } else if (window == null || chooseTime == null) {
            baseActivity.showDialog("请选择预约时段和办理窗口");
            param = null;
        } else {
            // yuyue.wd carries the type spinner's id and yuyue.lx the window spinner's id. For
            // example, type "3" with window "12" sends wd=3 and lx=12.
            param = new HashMap<>();
            param.put("yuyue.wd", type.getId());
            param.put("yuyue.lx", window.getId());
            param.put("yuyue.day", chooseDate);
            param.put("yuyue.timeid", chooseTime.getId());
            param.put("yuyue.master", operator);
            param.put("yuyue.utel", phone);
        }

        return param;
    }
}
