/*
 * Lets the user edit their profile text fields and send them to the server. initView binds the
 * seven inputs, fills them from the session user and hooks up the submit button. SubmitListener
 * turns the form into a User, asks it for a request map with the "user." prefix, and either shows
 * the map's error or posts the map to USER_INFO_MODIFY. When the REQUEST_SUBMIT reply arrives, the
 * form is read again and its values are copied onto the session user before the screen closes.
 */
package com.zenvevia.yzd.ui.ucenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvevia.common.utils.EventRegisterHelper;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.bean.User;
import com.zenvevia.yzd.constants.UrlConstants;
import com.zenvevia.yzd.ui.BaseActivity;
import com.zenvevia.yzd.utils.CheckUtils;
import com.zenvevia.yzd.utils.LogHelper;
import com.zenvevia.yzd.utils.SessionHelper;
import com.zenvevia.yzd.utils.ToastHelper;

import java.util.Map;

/**
 * 用户信息修改
 */
public class UserInfoModifyActivity extends BaseActivity {
    private EditText mAccountName;
    private EditText mPhone;
    private EditText mNickname;
    private EditText mSex;
    private EditText mOriginPlace;
    private EditText mEmail;
    private EditText mIdentity;
    private Button mSubmit;

    /**
     * No extras are needed; the form is filled from the session, not from the intent.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, UserInfoModifyActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_modify);
        setTopTitle("编辑资料");
        initView();
    }

    private void initView() {
        mAccountName = (EditText)findViewById(R.id.account_name);
        mPhone = (EditText)findViewById(R.id.phone);
        mNickname = (EditText)findViewById(R.id.nickname);
        mSex = (EditText)findViewById(R.id.sex);
        mOriginPlace = (EditText)findViewById(R.id.origin_place);
        mEmail = (EditText)findViewById(R.id.email);
        mIdentity = (EditText)findViewById(R.id.identity);
        fillUserData();
        mSubmit = (Button)findViewById(R.id.submit);

        EventRegisterHelper.with(mSubmit).register(new SubmitListener());
    }

    /**
     * Must run after the EditText fields are bound, since it writes straight into them.
     */
    private void fillUserData() {
        LogHelper.d("called fillUserData");
        User user = SessionHelper.currentUser(this);
        mAccountName.setText(user.getAccountName());
        mPhone.setText(user.getPhone());
        mNickname.setText(user.getNickname());
        mSex.setText(user.getSex());
        mOriginPlace.setText(user.getOriginPlace());
        mEmail.setText(user.getEmail());
        mIdentity.setText(user.getIdCard());
    }

    /**
     * Builds a fresh User that holds only the seven form values as plain strings; an empty field
     * gives an empty string.
     */
    private User getSubmitData() {
        User user = new User();
        user.setAccountName(mAccountName.getText().toString());
        user.setPhone(mPhone.getText().toString());
        user.setNickname(mNickname.getText().toString());
        user.setSex(mSex.getText().toString());
        user.setOriginPlace(mOriginPlace.getText().toString());
        user.setEmail(mEmail.getText().toString());
        user.setIdCard(mIdentity.getText().toString());
        return user;
    }

    @Override
    protected void onSimpleFetchDataResult(int requestCode, String data) {
        // Only the submit reply is handled. The values come from reading the form again, not from
        // the reply data, so they match what was sent as long as the fields were not edited while
        // the request was pending.
        if (requestCode == REQUEST_SUBMIT) {
            User user = getSubmitData();
            User cacheUser = SessionHelper.currentUser();
            cacheUser.setAccountName(user.getAccountName());
            cacheUser.setPhone(user.getPhone());
            cacheUser.setSex(user.getSex());
            cacheUser.setNickname(user.getNickname());
            cacheUser.setEmail(user.getEmail());
            cacheUser.setOriginPlace(user.getOriginPlace());
            cacheUser.setIdCard(user.getIdCard());

            ToastHelper.show("修改成功");
            // Returns to the previous screen once the session user has been updated.
            onBackPressed();
        }
    }

    private class SubmitListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            User user = getSubmitData();
            Map<String, Object> parameterMap = user.getRequestSubmitData("user.");
            // If the map has a non-empty "error" entry, it is shown in a dialog and no request is
            // made; otherwise the whole map is posted.
            String err = (String)parameterMap.get("error");
            if (CheckUtils.isNotEmpty(err)) {
                showDialog(err);
            }else {
                simpleFetchDataFromServer(REQUEST_SUBMIT, UrlConstants.USER_INFO_MODIFY, parameterMap);
            }
        }
    }
}
