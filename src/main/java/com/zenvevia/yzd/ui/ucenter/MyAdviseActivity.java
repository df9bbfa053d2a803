/*
 * Sends the user's complaint or advice text to the server. The button is disabled while a
 * submission is in progress. Empty text shows a dialog, success shows a toast and leaves the
 * screen, and a server failure or exception shows a toast and enables the button again.
 */
package com.zenvevia.yzd.ui.ucenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvevia.common.utils.EventRegisterHelper;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.constants.UrlConstants;
import com.zenvevia.yzd.ui.BaseActivity;
import com.zenvevia.yzd.utils.CheckUtils;
import com.zenvevia.yzd.utils.ToastHelper;

import java.util.HashMap;
import java.util.Map;

public class MyAdviseActivity extends BaseActivity {
    private static final int REQUEST_SUBMIT = 1008;

    private EditText mContent;
    private Button mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_advise);
        setTopTitle("投诉建议");
        mContent = (EditText) findViewById(R.id.content);
        mSubmit = (Button) findViewById(R.id.submit);

        EventRegisterHelper.with(mSubmit).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button first stops repeated taps from sending twice. Every path
                // that stays on this screen re-enables it.
                mSubmit.setEnabled(false);
                String content = mContent.getText().toString();
                if (CheckUtils.isEmpty(content)) {
                    showDialog("请填写投诉留言");
                    mSubmit.setEnabled(true);
                } else {
                    Map<String, Object> params = new HashMap<>();
                    // The text is sent under the single key "msg".
                    params.put("msg", content);
                    simpleFetchDataFromServer(REQUEST_SUBMIT, UrlConstants.PUT_ADVICE, params);
                }
            }
        });
    }

    @Override
    protected void onSimpleFetchDataResult(int requestCode, String data) {
        if (requestCode == REQUEST_SUBMIT) {
            ToastHelper.show("留言成功");
            onBackPressed();
        }
    }

    @Override
    protected void onSimpleFetchDataFail(int requestCode, String errorMessage) {
        // The server's error text is shown unchanged.
        ToastHelper.show(errorMessage);
        mSubmit.setEnabled(true);
    }

    @Override
    protected void onSimpleFetchDataException(int requestCode) {
        ToastHelper.show("网络异常");
        mSubmit.setEnabled(true);
    }
}
