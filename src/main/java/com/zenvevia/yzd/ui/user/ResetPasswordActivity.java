/*
 * Resets a forgotten password with an SMS code. The phone is checked before a code is requested
 * under REQUEST_QUERY_SMS_CODE. Submit requires all four fields and matching passwords, then posts
 * the phone, code and new password to RESET_PASSWORD under REQUEST_SUBMIT. onSimpleFetchDataResult
 * uses the request code to tell the two replies apart: it shows a toast when the code is sent, and
 * leaves the screen after a successful reset.
 */
package com.zenvevia.yzd.ui.user;

import android.content.Context;
import android.content.Intent;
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

/**
 * 重置密码Activity
 */
public class ResetPasswordActivity extends BaseActivity {
    private static final int REQUEST_QUERY_SMS_CODE = 10002;
    /**
     * Because it is declared here, both the submit request and the reply check use this value
     * rather than any inherited constant of the same name.
     */
    private static final int REQUEST_SUBMIT = 10003;
    private EditText mPhone;
    private EditText mSmsCode;
    private EditText mPassword;
    private EditText mPasswordRepeat;
    private Button mQuerySmsCodeButton;
    private Button mSubmit;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        setTopTitle("找回密码");
        initView();
    }

    private void initView() {
        // Inputs sit inside included layouts and are looked up within their containers; both
        // password fields share the inner id password.
        mPhone = (EditText)findViewById(R.id.phone_input).findViewById(R.id.phone_number);
        mSmsCode = (EditText)findViewById(R.id.query_sms_code).findViewById(R.id.name);
        mQuerySmsCodeButton = (Button)findViewById(R.id.query_sms_code).findViewById(R.id.query_code);
        mPassword = (EditText)findViewById(R.id.password_input).findViewById(R.id.password);
        mPasswordRepeat = (EditText)findViewById(R.id.password_repeat).findViewById(R.id.password);
        mSubmit = (Button)findViewById(R.id.submit);

        EventRegisterHelper.with(mQuerySmsCodeButton).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhone.getText().toString();
                if (CheckUtils.isNotPhoneNum(phone)) {
                    showDialog("请填写正确的手机号码");
                } else {
                    // The phone goes on the URL as the v parameter, the same request
                    // RegisterActivity sends.
                    simpleFetchDataFromServer(REQUEST_QUERY_SMS_CODE, UrlConstants.QUERY_SMS_CODE + "?v="+phone);
                }
            }
        });
        EventRegisterHelper.with(mSubmit).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhone.getText().toString();
                String smsCode = mSmsCode.getText().toString();
                String password = mPassword.getText().toString();
                String repassword = mPasswordRepeat.getText().toString();
                // Unlike registration, the repeat field is part of the empty check, so an empty
                // repeat gets the fill-in message before the comparison.
                if (CheckUtils.hasEmpty(phone, smsCode, password, repassword)) {
                    showDialog("请填写完整的信息");
                } else if (CheckUtils.isNotEquals(password, repassword)) {
                    showDialog("两次密码输入不一致");
                } else {
                    Map<String, Object> parameterMap = new HashMap<>();
                    parameterMap.put("user.u_phone", phone);
                    parameterMap.put("user.verifyCode", smsCode);
                    // The new password is sent under user.u_newpwd; the repeat only serves the
                    // local comparison.
                    parameterMap.put("user.u_newpwd", password);
                    simpleFetchDataFromServer(REQUEST_SUBMIT, UrlConstants.RESET_PASSWORD, parameterMap);
                }
            }
        });
    }

    @Override
    protected void onSimpleFetchDataResult(int requestCode, String data) {
        if (REQUEST_QUERY_SMS_CODE == requestCode) {
            ToastHelper.show("验证码已经发送");
        } else if (REQUEST_SUBMIT == requestCode) {
            ToastHelper.show("密码重置成功");
            // Returns to the previous screen, such as the login page that opened this one.
            onBackPressed();
        }
    }
}
