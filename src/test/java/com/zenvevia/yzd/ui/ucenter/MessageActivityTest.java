/*
 * Logs in with MessageActivity as the target and waits for two notices, then checks their titles
 * and times. Tapping the first must open an HtmlViewActivity with that title and the notice's HTML
 * in its html extra.
 */
package com.zenvevia.yzd.ui.ucenter;

import android.widget.ListView;
import android.widget.TextView;

import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.ui.HtmlViewActivity;
import com.zenvevia.yzd.ui.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The user's notices, one opened as a page. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Before
    public void setUp() {
        Host.backend();
    }

    @Test
    public void noticesListedAndOneOpensAsPage() {
        // The login intent names MessageActivity as the screen to open afterwards, and Host.login
        // returns that screen.
        MessageActivity messages = Host.login(LoginActivity.newIntent(RuntimeEnvironment.getApplication(), MessageActivity.class), "13800000001", "123456");
        ListView list = (ListView) messages.findViewById(R.id.message_container);
        Host.waitUntil(() -> list.getChildCount() == 2);
        String texts = Host.texts(list);
        // The list text is passed as the failure message, so a mismatch shows what was listed.
        assertTrue(texts, texts.contains("登记材料审核通过\n2024-05-06 10:20:00\n登记材料未通过审核\n2024-05-07 15:05:00"));
        Host.tap(list.getChildAt(0));
        HtmlViewActivity page = Host.next(messages);
        assertEquals("登记材料审核通过", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertTrue(page.getIntent().getStringExtra("html").contains("<b>商品房买卖</b>材料已通过审核"));
    }
}
