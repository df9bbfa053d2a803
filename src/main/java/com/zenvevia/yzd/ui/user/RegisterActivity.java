/*
 * Registers a new account and then signs the user in. The SMS button checks the phone and requests
 * a code. The submit button collects and checks the form through getParameters and posts it under
 * REQUEST_SUBMIT. Its success reply triggers a login request with the same phone and password
 * under REQUEST_SUBMIT_02, and that reply saves the parsed user in SessionHelper and opens
 * MainActivity. initStatement turns the two terms in the statement text into tappable links to
 * their documents.
 */
package com.zenvevia.yzd.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvevia.common.utils.EventRegisterHelper;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.bean.User;
import com.zenvevia.yzd.constants.UrlConstants;
import com.zenvevia.yzd.ui.BaseActivity;
import com.zenvevia.yzd.ui.HtmlViewActivity;
import com.zenvevia.yzd.ui.MainActivity;
import com.zenvevia.yzd.utils.CheckUtils;
import com.zenvevia.yzd.utils.JsonHelper;
import com.zenvevia.yzd.utils.LogHelper;
import com.zenvevia.yzd.utils.SessionHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity {
    /**
     * Request code for the SMS code; the submit and auto-login requests use REQUEST_SUBMIT and
     * REQUEST_SUBMIT_02, which this class does not declare itself.
     */
    private static final int REQUEST_SMS_CODE = 1001;
    private EditText mAccountName;
    private EditText mIdentity;
    private EditText mPhone;
    private EditText mSmsCode;
    private EditText mPassword;
    private EditText mRePassword;
    private Button mQuerySmsCodeButton;
    private TextView mStatement;
    private Button mSubmitButton;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        LogHelper.d("onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.d("onResume");
    }

    private void initView() {
        initStatement();
        // Several inputs reuse the same included layouts, so each is looked up inside its own
        // container and given its own hint here.
        mAccountName = (EditText)findViewById(R.id.account_name_input).findViewById(R.id.name);
        mAccountName.setHint("请填写姓名（与身份证一致）");
        mIdentity = (EditText)findViewById(R.id.identity).findViewById(R.id.name);
        mIdentity.setHint("请填写身份证号码");
        mPhone = (EditText)findViewById(R.id.phone_input).findViewById(R.id.phone_number);
        mSmsCode = (EditText)findViewById(R.id.query_sms_code).findViewById(R.id.name);
        mQuerySmsCodeButton = (Button)findViewById(R.id.query_sms_code).findViewById(R.id.query_code);
        mPassword = (EditText)findViewById(R.id.password_input).findViewById(R.id.password);
        mPassword.setHint("设置密码(6-16位字符)");
        mRePassword = (EditText)findViewById(R.id.repassword_input).findViewById(R.id.password);
        mRePassword.setHint("确认密码");
        mSubmitButton = (Button)findViewById(R.id.submit);

        EventRegisterHelper.with(mQuerySmsCodeButton).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = mPhone.getText().toString();
                // A code is only requested for a number that passes the phone check; the number is
                // added to the URL as the v query parameter.
                if (CheckUtils.isNotPhoneNum(phoneNum)) {
                    showDialog("请输入正确的手机号码");
                } else {
                    simpleFetchDataFromServer(REQUEST_SMS_CODE, UrlConstants.QUERY_SMS_CODE + "?v="+phoneNum);
                }
            }
        });
        EventRegisterHelper.with(mSubmitButton).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> parameter = getParameters();
                // getParameters returns null after showing its own dialog, so a failed check sends
                // nothing.
                if (parameter != null)
                    simpleFetchDataFromServer(REQUEST_SUBMIT, UrlConstants.REGISTER, parameter);
            }
        });
    }

    @Override
    protected void onSimpleFetchDataResult(int requestCode, String data) {
        // Replies are told apart by request code. A successful registration is followed at once by
        // a login with the phone and password still in the form, and only that login's reply
        // stores the session before the main screen opens.
        if (REQUEST_SMS_CODE == requestCode) {
            showDialog("短信验证码发送成功，请查收");
        } else if (REQUEST_SUBMIT == requestCode) {
            showDialog("注册成功");
            Map<String, Object> parameterMap = new HashMap<>();
            parameterMap.put("user.email_phone", mPhone.getText().toString());
            parameterMap.put("user.u_pwd", mPassword.getText().toString());
            simpleFetchDataFromServer(REQUEST_SUBMIT_02, UrlConstants.LOGIN, parameterMap);
        } else if (REQUEST_SUBMIT_02 == requestCode) {
            SessionHelper.saveInLocal(this, User.parseByResponse(JsonHelper.parseJsonObject(data)));
            MainActivity.go(this, 4);
        }
    }

    private void initStatement() {
        mStatement = (TextView)findViewById(R.id.statement);
        String statement = mStatement.getText().toString();
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(statement);
        // Each span covers four characters because each linked term is four characters long; the
        // statement text must contain both terms, since indexOf gives -1 when a term is missing.
        int index = statement.indexOf("用户协议");
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), index, index+4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // A ClickableSpan is registered over the same range as the colour span, so tapping the
        // term opens its document page in HtmlViewActivity.
        EventRegisterHelper.with(spannable).register(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(HtmlViewActivity.newIntentWithHtmlData(RegisterActivity.this, "用户协议", UrlConstants.QUERY_LAW_INFO + "?news.id=592"));
            }
        }, index, index+4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        index = statement.indexOf("使用条款");
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), index, index+4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        EventRegisterHelper.with(spannable).register(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(HtmlViewActivity.newIntentWithHtmlData(RegisterActivity.this, "使用条款", UrlConstants.QUERY_LAW_INFO + "?news.id=593"));
            }
        }, index, index+4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mStatement.setText(spannable);
        // Without LinkMovementMethod the TextView would not pass taps on to the clickable spans.
        mStatement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns the request map, or null after showing a dialog for the first check that fails.
     */
    private Map<String, Object> getParameters() {
        Map<String, Object> result = null;
        String accountName = mAccountName.getText().toString();
        String identity = mIdentity.getText().toString();
        String phone = mPhone.getText().toString();
        String smsCode = mSmsCode.getText().toString();
        String password = mPassword.getText().toString();
        String rePassword = mRePassword.getText().toString();
        // Checks run in order and stop at the first failure: with a filled form but a wrong ID
        // number, only the ID message shows and the phone and password checks are never reached.
        // The repeat password is not part of the empty check; it is only compared with the
        // password.
        if (CheckUtils.hasEmpty(accountName, identity, phone, smsCode, password)) {
            showDialog("请填写完整的注册信息");
        } else if (CheckUtils.isNotIdentity(identity)) {
            showDialog("请填写正确的身份证号码");
        } else if (CheckUtils.isNotPhoneNum(phone)) {
            showDialog("请填写正确的手机号码");
        } else if (CheckUtils.isNotEquals(password, rePassword)) {
            showDialog("两次密码输入不一致");
        } else {
            // Keys carry the same "user." prefix as the login map; the repeat password is not
            // sent.
            result = new HashMap<>();
            result.put("user.u_account", accountName);
            result.put("user.identity", identity);
            result.put("user.u_phone", phone);
            result.put("user.verifyCode", smsCode);
            result.put("user.u_pwd", password);
        }
        return result;
    }
}
