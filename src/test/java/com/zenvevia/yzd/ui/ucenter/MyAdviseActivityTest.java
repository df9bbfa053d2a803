/*
 * Checks that advice sent after login is stored on the server under user 1 and closes the screen
 * with a toast. Submitting an empty form must instead show a dialog and keep the screen open.
 */
package com.zenvevia.yzd.ui.ucenter;

import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.ui.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.OfficeServer;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Advice is stored on the server; an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
public class MyAdviseActivityTest {
    private OfficeServer mServer;

    @Before
    public void setUp() {
        mServer = Host.backend();
    }

    @Test
    public void sentAdviceIsStoredAndScreenCloses() {
        // Logging in with MyAdviseActivity as the target gives the advice screen directly.
        MyAdviseActivity advise = Host.login(LoginActivity.newIntent(RuntimeEnvironment.getApplication(), MyAdviseActivity.class), "13800000001", "123456");
        Host.type(advise, R.id.content, "窗口排队时间太长");
        Host.tap(advise, R.id.submit);
        Host.waitUntil(advise::isFinishing);
        assertEquals("留言成功", Host.toast());
        State.Advice advice = mServer.state().advices.get(0);
        assertEquals("1", advice.userId);
        assertEquals("窗口排队时间太长", advice.msg);
    }

    @Test
    public void emptyAdviceIsRefused() {
        // This screen is opened without logging in, and the empty-text dialog is still expected.
        MyAdviseActivity advise = Host.launch(MyAdviseActivity.class);
        Host.tap(advise, R.id.submit);
        assertEquals("请填写投诉留言", Host.lastDialog());
        assertFalse(advise.isFinishing());
    }
}
