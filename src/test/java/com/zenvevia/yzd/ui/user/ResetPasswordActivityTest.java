/*
 * Opens the reset screen from the login screen and keeps that login intent for logging in
 * afterwards. The main test requests a code for the seeded phone and types the code stored on the
 * server. It enters a new password twice, waits for the screen to close, and then logs in with the
 * new password. The other test checks the dialogs for a bad phone, an empty form and unequal
 * passwords.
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

import backend.OfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A new password through an SMS code, then logging in with it; the mistakes refused. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {
    private OfficeServer mServer;
    /**
     * Kept from setUp so the final login goes to the same MainActivity target.
     */
    private Intent mLoginIntent;
    private ResetPasswordActivity mReset;

    @Before
    public void setUp() {
        mServer = Host.backend();
        mLoginIntent = LoginActivity.newIntent(RuntimeEnvironment.getApplication(), MainActivity.class);
        LoginActivity login = Host.launch(LoginActivity.class, mLoginIntent);
        Host.tap(login, R.id.to_reset_password);
        mReset = Host.next(login);
    }

    @Test
    public void codeThenNewPasswordThatLogsIn() {
        assertEquals("找回密码", ((TextView) mReset.findViewById(R.id.title)).getText().toString());
        type(R.id.phone_input, R.id.phone_number, "13800000001");
        Host.tap(mReset.findViewById(R.id.query_sms_code).findViewById(R.id.query_code));
        assertEquals("验证码已经发送", Host.toast());
        // The code comes from the server's smsCodes map for the phone just typed.
        type(R.id.query_sms_code, R.id.name, mServer.state().smsCodes.get("13800000001"));
        type(R.id.password_input, R.id.password, "654321");
        type(R.id.password_repeat, R.id.password, "654321");
        Host.tap(mReset, R.id.submit);
        Host.waitUntil(mReset::isFinishing);
        assertEquals("密码重置成功", Host.toast());
        Host.login(mLoginIntent, "13800000001", "654321");
        assertTrue(SessionHelper.isLogin());
    }

    @Test
    public void mistakesShowTheirMessages() {
        // A 10-digit number starting with 2 is refused with a dialog.
        type(R.id.phone_input, R.id.phone_number, "2380000000");
        Host.tap(mReset.findViewById(R.id.query_sms_code).findViewById(R.id.query_code));
        assertEquals("请填写正确的手机号码", Host.lastDialog());
        Host.tap(mReset, R.id.submit);
        // With only the phone typed, submitting gives the incomplete-form dialog.
        assertEquals("请填写完整的信息", Host.lastDialog());
        type(R.id.query_sms_code, R.id.name, "123456");
        type(R.id.password_input, R.id.password, "654321");
        type(R.id.password_repeat, R.id.password, "654322");
        Host.tap(mReset, R.id.submit);
        assertEquals("两次密码输入不一致", Host.lastDialog());
    }

    private void type(int outer, int inner, String text) {
        ((TextView) mReset.findViewById(outer).findViewById(inner)).setText(text);
    }
}
