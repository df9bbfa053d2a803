/*
 * Lets the user change their password. On submit, getParameters checks the three fields in order,
 * and on failure it shows a dialog and returns null. Otherwise it returns the old and new
 * passwords, which are sent to the server. Any result for this screen counts as success, so a
 * toast appears and the screen closes.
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

public class PasswordModifyActivity extends BaseActivity {
    private EditText mOriginPassword, mNewPassword, mRepeatPassword;
    private Button mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_modify);
        setTopTitle("修改密码");
        initView();
    }

    private void initView() {
        mOriginPassword = (EditText) findViewById(R.id.origin_password);
        mNewPassword = (EditText) findViewById(R.id.new_password);
        mRepeatPassword = (EditText) findViewById(R.id.repeat_password);
        mSubmit = (Button) findViewById(R.id.submit);

        // Nothing is sent when validation returns null, because a dialog has already explained the
        // problem.
        EventRegisterHelper.with(mSubmit).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = getParameters();
                if (params != null) {
                    // REQUEST_SUBMIT is not declared in this class, so it is inherited.
                    simpleFetchDataFromServer(REQUEST_SUBMIT, UrlConstants.MODIFY_PASSWORD, params);
                }
            }
        });
    }

    @Override
    protected void onSimpleFetchDataResult(int requestCode, String data) {
        ToastHelper.show("修改密码成功");
        onBackPressed();
    }

    /**
     * Only the first failed check is reported, in this order: empty fields, then the original
     * format, then the new format, then the match. For example, an invalid original password with
     * mismatched new passwords shows only the original-format message.
     */
    private Map<String, Object> getParameters() {
        Map<String, Object> result = null;
        String originPassword = mOriginPassword.getText().toString();
        String newPassword = mNewPassword.getText().toString();
        String repeatPassword = mRepeatPassword.getText().toString();
        if (CheckUtils.hasEmpty(originPassword, newPassword, repeatPassword)) {
            showDialog("请填写完整的信息");
        } else if (CheckUtils.isNotValidPassword(originPassword)) {
            showDialog("原密码格式不正确");
        } else if (CheckUtils.isNotValidPassword(newPassword)) {
            showDialog("新密码格式不正确");
        } else if (CheckUtils.isNotEquals(newPassword, repeatPassword)) {
            showDialog("新密码和确认密码不一致");
        } else {
            result = new HashMap<>();
            // The repeat password is used only for the match check and is never sent.
            result.put("user.u_oldpwd", originPassword);
            result.put("user.u_newpwd", newPassword);
        }
        return result;
    }
}
