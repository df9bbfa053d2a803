/*
 * Logs in as the commoner and checks that the setting cards show the seeded name, phone and email.
 * It then types seven new values on the modify screen and saves them. Server user 1 must hold all
 * seven, a relaunched settings screen must show them, and the modify screen must bring the
 * identity back. A new login with the new phone must give the new nickname.
 */
package com.zenvevia.yzd.ui.ucenter;

import android.content.Context;

import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.ui.MainActivity;
import com.zenvevia.yzd.ui.user.LoginActivity;
import com.zenvevia.yzd.utils.SessionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.OfficeServer;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My data on the setting cards, edited and saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterSettingActivityTest {
    private final Context mApp = RuntimeEnvironment.getApplication();
    private OfficeServer mServer;

    @Before
    public void setUp() {
        mServer = Host.backend();
    }

    @Test
    public void editedDataIsSavedAndShownAndNicknameComesBackAtLogin() {
        Host.loginAsCommoner();
        UserCenterSettingActivity setting = Host.launch(UserCenterSettingActivity.class);
        String cards = Host.texts(setting.findViewById(R.id.user_setting_container));
        assertTrue(cards, cards.contains("张三\n") && cards.contains("13800000001\n") && cards.contains("zhangsan@example.com\n"));

        Host.tap(setting, R.id.to_modify);
        UserInfoModifyActivity modify = Host.next(setting);
        // values and ids are paired by index, in the same order as the user fields joined in the
        // server check below.
        String[] values = {"王五", "13900000009", "小王", "女", "江苏南京", "wangwu@example.com", "320723199202021111"};
        int[] ids = {R.id.account_name, R.id.phone, R.id.nickname, R.id.sex, R.id.origin_place, R.id.email, R.id.identity};
        // Before anything is typed, the nickname field holds the seeded value.
        assertEquals("小张", Host.texts(modify.findViewById(R.id.nickname)).trim());
        for (int i = 0; i < ids.length; i++) {
            Host.type(modify, ids[i], values[i]);
        }
        Host.tap(modify, R.id.submit);
        assertEquals("修改成功", Host.toast());
        assertTrue(modify.isFinishing());
        State.User u = mServer.state().user("1");
        // Joining both sides with spaces compares all seven fields at once and shows every value
        // when one differs.
        assertEquals(String.join(" ", values), String.join(" ", u.u_account, u.u_phone, u.u_name, u.u_sex, u.u_jiguan, u.u_email, u.identity));

        setting = Host.launch(UserCenterSettingActivity.class);
        cards = Host.texts(setting.findViewById(R.id.user_setting_container));
        assertTrue(cards, cards.contains("王五\n用户性别\n女\n用户籍贯\n江苏南京\n联系邮箱\nwangwu@example.com\n"));
        Host.tap(setting, R.id.to_modify);
        modify = Host.next(setting);
        assertEquals(values[6], Host.texts(modify.findViewById(R.id.identity)).trim());
        // The login uses the new phone with the unchanged password 123456.
        Host.login(LoginActivity.newIntent(mApp, MainActivity.class), "13900000009", "123456");
        assertEquals("小王", SessionHelper.currentUser().getNickname());
    }
}
