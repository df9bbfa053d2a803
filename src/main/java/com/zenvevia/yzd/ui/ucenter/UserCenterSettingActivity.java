/*
 * Shows the signed-in user's profile as a list of settings and keeps it current. initViews reads
 * the user from SessionHelper and gives CardListConfig three groups of cards. The first group is
 * text fields that open UserInfoModifyActivity, the second mixes text fields with image fields
 * whose cards carry a ready ImageModifyActivity intent, and the last is a password entry.
 * initViews runs from both onCreate and onResume, so the list is rebuilt each time the screen
 * comes back to the front, such as after returning from one of the modify screens.
 */
package com.zenvevia.yzd.ui.ucenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenvevia.common.utils.EventRegisterHelper;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.bean.User;
import com.zenvevia.yzd.ui.BaseActivity;
import com.zenvevia.yzd.ui.config.Card;
import com.zenvevia.yzd.ui.config.CardListConfig;
import com.zenvevia.yzd.ui.config.CardWithImgBean;
import com.zenvevia.yzd.ui.config.CardWithTextBean;
import com.zenvevia.yzd.utils.LogHelper;
import com.zenvevia.yzd.utils.SessionHelper;

/**
 * 个人中心：设置，个人资料的设置，list形式
 */
public class UserCenterSettingActivity extends BaseActivity {
    /**
     * Edit button found by initViews; its click listener is registered again on each rebuild.
     */
    private Button mToModifyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center_setting);
        setTopTitle("我的资料");
        initViews();
    }

    /**
     * 返回本界面时重新加载界面
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here picks up changes made to the session user while another screen was in
        // front; on first launch this runs right after the call in onCreate.
        initViews();
    }

    private void initViews() {
        LogHelper.d("load views in setting activity");
        User user = SessionHelper.currentUser(this);
        // Each inner array is one group of cards; each image card's intent passes a title, the
        // current image URL, an empty string and a field-name string such as mHeadImageUrl.
        CardListConfig.load(this, (ViewGroup)findViewById(R.id.user_setting_container), new Card[][]{
                {
                        new CardWithTextBean(UserInfoModifyActivity.class, "用户账号", user.getAccountName()),
                        new CardWithTextBean(UserInfoModifyActivity.class, "手机号码", user.getPhone()),
                        new CardWithTextBean(UserInfoModifyActivity.class, "用户姓名", user.getAccountName()),
                        new CardWithTextBean(UserInfoModifyActivity.class, "用户性别", user.getSex()),
                        new CardWithTextBean(UserInfoModifyActivity.class, "用户籍贯", user.getOriginPlace()),
                        new CardWithTextBean(UserInfoModifyActivity.class, "联系邮箱", user.getEmail()),
                },
                {
                        new CardWithImgBean(ImageModifyActivity.newIntent(this, "更换头像", user.getHeadImageUrl(), "", "mHeadImageUrl"), "用户头像", user.getHeadImageUrl()),
                        new CardWithTextBean(UserInfoModifyActivity.class, "身份证号", user.getIdCard()),
                        new CardWithImgBean(ImageModifyActivity.newIntent(this, "更换身份证正面照", user.getIdCardImage1(), "", "mIdCardImage1"), "身份证正面", user.getIdCardImage1()),
                        new CardWithImgBean(ImageModifyActivity.newIntent(this, "更换身份证反面照", user.getIdCardImage2(), "", "mIdCardImage2"), "身份证反面", user.getIdCardImage2()),
                },
                {
                        new CardWithTextBean(PasswordModifyActivity.class, "修改密码", ""),
                }
        });
        mToModifyButton = (Button)findViewById(R.id.to_modify);
        EventRegisterHelper.with(mToModifyButton).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UserInfoModifyActivity.newIntent(UserCenterSettingActivity.this));
            }
        });
    }
}
