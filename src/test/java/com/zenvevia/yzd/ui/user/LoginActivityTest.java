/*
 * While logged out, tapping the user centre tab must start LoginActivity; after login the session
 * name and the server's overview numbers are checked. The second test checks that an empty form is
 * refused with a toast and a wrong password with a dialog. In both cases the session stays empty
 * and the screen stays open.
 */
package com.zenvevia.yzd.ui.user;

import android.content.Intent;
import android.widget.TextView;

import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.ui.MainActivity;
import com.zenvevia.yzd.utils.SessionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Logging in, from the page that asked for it and back to it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        Host.backend();
    }

    @Test
    public void seededUserReturnsToUserCentreWithOverviewFromServer() {
        MainActivity main = Host.launch(MainActivity.class);
        Host.tap(main, R.id.tab_user_center);
        // The intent started by the tab is the one handed to the login, so the user comes back to
        // MainActivity.
        Intent login = Host.started(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        MainActivity back = Host.login(login, "13800000001", "123456");
        assertTrue(SessionHelper.isLogin());
        assertEquals("张三", SessionHelper.currentUserName());
        TextView bookInNum = (TextView) back.findViewById(R.id.book_in_num);
        TextView lineUp = (TextView) back.findViewById(R.id.line_up);
        // The count arrives after the screen is shown, so the test waits for it and then reads the
        // queue position at once.
        Host.waitUntil(() -> "4份".equals(bookInNum.getText().toString()));
        assertEquals("第2位", lineUp.getText().toString());
    }

    @Test
    public void emptyFieldAndWrongPasswordAreRefused() {
        LoginActivity login = Host.launch(LoginActivity.class, LoginActivity.newIntent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Host.tap(login, R.id.submit);
        assertEquals("请填写账号或密码", Host.toast());

        Host.type(login, R.id.phone_number, "13800000001");
        ((TextView) login.findViewById(R.id.password_input).findViewById(R.id.password)).setText("wrong1");
        Host.tap(login, R.id.submit);
        assertEquals("用户名或密码错误", Host.dialog());
        assertFalse(SessionHelper.isLogin());
        assertFalse(login.isFinishing());
    }
}
