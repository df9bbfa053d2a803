/*
 * Changes the logged-in commoner's password and checks the server copy, then feeds a series of bad
 * inputs into one screen. Each mistake the form catches shows its own dialog. A wrong old password
 * in the right format gets the server's answer, and the stored password stays 123456.
 */
package com.zenvevia.yzd.ui.ucenter;

import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.OfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Changing the password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordModifyActivityTest {
    private OfficeServer mServer;
    private PasswordModifyActivity mScreen;

    @Before
    public void setUp() {
        mServer = Host.backend();
        Host.loginAsCommoner();
        mScreen = Host.launch(PasswordModifyActivity.class);
    }

    /**
     * All three fields are typed on each call, so every call fully replaces what the previous one
     * left.
     */
    private void submit(String origin, String password, String repeat) {
        Host.type(mScreen, R.id.origin_password, origin);
        Host.type(mScreen, R.id.new_password, password);
        Host.type(mScreen, R.id.repeat_password, repeat);
        Host.tap(mScreen, R.id.submit);
    }

    @Test
    public void newPasswordIsSavedOnServer() {
        submit("123456", "654321", "654321");
        assertEquals("修改密码成功", Host.toast());
        assertTrue(mScreen.isFinishing());
        assertEquals("654321", mServer.state().user("1").u_pwd);
    }

    @Test
    public void mistakesShowTheirMessages() {
        submit("123456", "", "");
        assertEquals("请填写完整的信息", Host.dialog());
        // A five-character old password fails the format check, while six characters pass.
        submit("12345", "654321", "654321");
        assertEquals("原密码格式不正确", Host.dialog());
        submit("123456", "65432", "65432");
        assertEquals("新密码格式不正确", Host.dialog());
        submit("123456", "654321", "654320");
        assertEquals("新密码和确认密码不一致", Host.dialog());
        submit("1234567", "654321", "654321");
        // Only this case waits, because this answer comes back from the server rather than from
        // the form's own checks.
        Host.waitUntil(() -> "原密码错误".equals(Host.lastDialog()));
        assertFalse(mScreen.isFinishing());
        assertEquals("123456", mServer.state().user("1").u_pwd);
    }
}
