/*
 * Opens the register screen from the login screen before each test. One test fills the form, asks
 * for an SMS code, types the code the server recorded for that phone and submits. It then expects
 * a logged-in session and a MainActivity showing UserCenterFragment. Another clicks both statement
 * links and checks the pages they open. The last feeds bad phone, identity and password values and
 * checks each dialog.
 */
package com.zenvevia.yzd.ui.user;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.ui.HtmlViewActivity;
import com.zenvevia.yzd.ui.MainActivity;
import com.zenvevia.yzd.ui.UserCenterFragment;
import com.zenvevia.yzd.utils.SessionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.OfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Registering with an SMS code, the statement links, and the mistakes the form refuses. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private OfficeServer mServer;
    private RegisterActivity mRegister;

    @Before
    public void setUp() {
        mServer = Host.backend();
        LoginActivity login = Host.launch(LoginActivity.class, LoginActivity.newIntent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Host.tap(login, R.id.to_register);
        mRegister = Host.next(login);
    }

    @Test
    public void newPhoneRegistersLogsInAndOpensUserCentre() {
        fill("王五", "320723199202021235", "13900000009", "abc123");
        // The SMS button is inside the query_sms_code container, so it is looked up there.
        Host.tap(mRegister.findViewById(R.id.query_sms_code).findViewById(R.id.query_code));
        Host.waitUntil(() -> "短信验证码发送成功，请查收".equals(Host.lastDialog()));
        // The code is read from the server's smsCodes map for this phone, so the form sends the
        // code recorded for it.
        type(R.id.query_sms_code, R.id.name, mServer.state().smsCodes.get("13900000009"));
        Host.tap(mRegister, R.id.submit);
        Host.waitUntil(() -> SessionHelper.isLogin());
        assertEquals("王五", SessionHelper.currentUserName());
        MainActivity main = Host.next(mRegister);
        assertEquals(UserCenterFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass());
    }

    @Test
    public void statementLinksOpenAgreementAndTerms() {
        TextView statement = (TextView) mRegister.findViewById(R.id.statement);
        Spanned text = (Spanned) statement.getText();
        // Each pair is a link text and the news id its page URL must end with.
        for (String[] link : new String[][]{{"用户协议", "592"}, {"使用条款", "593"}}) {
            int start = text.toString().indexOf(link[0]);
            // Both link texts are four characters long, so start to start + 4 covers the whole
            // link, and its first ClickableSpan is clicked as a tap would.
            text.getSpans(start, start + 4, ClickableSpan.class)[0].onClick(statement);
            HtmlViewActivity page = Host.next(mRegister);
            assertEquals(link[0], ((TextView) page.findViewById(R.id.title)).getText().toString());
            assertTrue(page.getIntent().getStringExtra("url").endsWith("showNews.action?news.id=" + link[1]));
        }
    }

    @Test
    public void mistakesShowTheirMessages() {
        type(R.id.phone_input, R.id.phone_number, "12345");
        Host.tap(mRegister.findViewById(R.id.query_sms_code).findViewById(R.id.query_code));
        assertEquals("请输入正确的手机号码", Host.lastDialog());
        Host.tap(mRegister, R.id.submit);
        assertEquals("请填写完整的注册信息", Host.lastDialog());
        // A 17-character identity is refused, while 18 characters ending in X passes on to the
        // phone check.
        fill("王五", "32072319920202123", "13900000009", "abc123");
        type(R.id.query_sms_code, R.id.name, "123456");
        Host.tap(mRegister, R.id.submit);
        assertEquals("请填写正确的身份证号码", Host.lastDialog());
        // A 10-digit phone is refused, while the 11-digit one passes.
        fill("王五", "32072319920202123X", "1390000000", "abc123");
        Host.tap(mRegister, R.id.submit);
        assertEquals("请填写正确的手机号码", Host.lastDialog());
        fill("王五", "32072319920202123X", "13900000009", "abc123");
        // Only the repeat field changes, so the two passwords differ in their last character.
        type(R.id.repassword_input, R.id.password, "abc124");
        Host.tap(mRegister, R.id.submit);
        assertEquals("两次密码输入不一致", Host.lastDialog());
    }

    /**
     * Each field is a container with its text view inside, so type gets both ids, and the password
     * goes into both password containers.
     */
    private void fill(String name, String identity, String phone, String password) {
        type(R.id.account_name_input, R.id.name, name);
        type(R.id.identity, R.id.name, identity);
        type(R.id.phone_input, R.id.phone_number, phone);
        type(R.id.password_input, R.id.password, password);
        type(R.id.repassword_input, R.id.password, password);
    }

    private void type(int outer, int inner, String text) {
        ((TextView) mRegister.findViewById(outer).findViewById(inner)).setText(text);
    }
}
