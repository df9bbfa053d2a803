/*
 * Signs the user in and then sends them on to the screen that asked for the login. Callers use
 * newIntent to name that screen's class, which is stored as the LOGIN_BACK extra next to any
 * extras they want passed along. The submit button checks both fields and posts them to LOGIN
 * under REQUEST_LOGIN. On success the parsed User is saved through SessionHelper and the stored
 * class is started with this intent's extras; a failure shows a dialog and an exception shows a
 * network toast.
 */
package com.zenvevia.yzd.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvevia.common.utils.EventRegisterHelper;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.bean.User;
import com.zenvevia.yzd.constants.UrlConstants;
import com.zenvevia.yzd.ui.BaseActivity;
import com.zenvevia.yzd.ui.MainActivity;
import com.zenvevia.yzd.utils.CheckUtils;
import com.zenvevia.yzd.utils.JsonHelper;
import com.zenvevia.yzd.utils.SessionHelper;
import com.zenvevia.yzd.utils.ToastHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户登录界面
 */
public class LoginActivity extends BaseActivity {
    private static final int REQUEST_LOGIN = 10001; // 登录请求
    private static final String LOGIN_BACK = "loginBack"; // 用于存储登录返回的界面Class

    private TextView mAccount;
    private TextView mPassword;
    private TextView mToRegister;
    private TextView mToResetPassword;
    private Button mSubmitButton;

    public static Intent newIntent(Context context, Class<?> finishActivity) {
        return newIntent(context, finishActivity, null);
    }

    /**
     * The bundle's extras are added first and LOGIN_BACK last, so a bundle key with the same name
     * is overwritten by the target class.
     */
    public static Intent newIntent(Context context, Class<?> finishActivity, Bundle bundle) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(LOGIN_BACK, finishActivity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    @Override
    public void onBackPressed() {
        // 直接返回首页
        startActivity(MainActivity.newIntent(this));
    }

    private void initView() {
        mAccount = (TextView)findViewById(R.id.phone_number);
        // The password field sits inside an included layout, so it is looked up within its
        // container.
        mPassword = (TextView)findViewById(R.id.password_input).findViewById(R.id.password);
        mToRegister = (TextView)findViewById(R.id.to_register);
        mToResetPassword = (TextView)findViewById(R.id.to_reset_password);
        mSubmitButton = (Button)findViewById(R.id.submit);

        EventRegisterHelper.with(mToRegister).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RegisterActivity.newIntent(LoginActivity.this));
            }
        });
        EventRegisterHelper.with(mToResetPassword).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ResetPasswordActivity.newIntent(LoginActivity.this));
            }
        });

        EventRegisterHelper.with(mSubmitButton).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = mAccount.getText().toString();
                String password = mPassword.getText().toString();
                if (CheckUtils.hasEmpty(account, password)) {
                    ToastHelper.show("请填写账号或密码");
                }else {
                    Map<String, Object> parameterMap = new HashMap<>();
                    // The account field's text is sent under user.email_phone together with
                    // user.u_pwd; RegisterActivity uses the same two keys for its automatic login.
                    parameterMap.put("user.email_phone", account);
                    parameterMap.put("user.u_pwd", password);
                    simpleFetchDataFromServer(REQUEST_LOGIN, UrlConstants.LOGIN, parameterMap);
                }
            }
        });
    }

    @Override
    protected void onSimpleFetchDataResult(int requestCode, String data) {
        if (REQUEST_LOGIN == requestCode) {
            SessionHelper.saveInLocal(this, User.parseByResponse(JsonHelper.parseJsonObject(data)));
            // Reads the class saved by newIntent. The launching intent's extras, including
            // LOGIN_BACK itself and any caller bundle, are then copied to the target, and finish
            // removes the login screen so back does not return to it.
            Class cls = (Class)getIntent().getSerializableExtra(LOGIN_BACK);
            Intent intent = new Intent(this, cls);
            intent.putExtras(getIntent().getExtras());
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onSimpleFetchDataFail(int requestCode, String message) {
        showDialog(message);
    }

    @Override
    protected void onSimpleFetchDataException(int requestCode) {
        ToastHelper.show("网络异常");
    }
}
