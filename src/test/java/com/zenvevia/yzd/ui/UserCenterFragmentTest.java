/*
 * Logs in with an intent that names MainActivity and page 4, so the login lands on the user
 * centre. It then checks the overview figures, the head image, the twelve cards and their targets,
 * the book-in link and logout. The cards are tapped in order, and each started intent's component
 * must match the screen at the same index in the array. The second card's intent is launched again
 * to show it opens BookInFragment, and the ninth card's url extra points at the about page. Logout
 * must clear the session and start LoginActivity.
 */
package com.zenvevia.yzd.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.ui.ucenter.MessageActivity;
import com.zenvevia.yzd.ui.ucenter.MyAdviseActivity;
import com.zenvevia.yzd.ui.ucenter.UserCenterSettingActivity;
import com.zenvevia.yzd.ui.user.LoginActivity;
import com.zenvevia.yzd.utils.SessionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The user centre's overview, head image, cards, book-in link and logout. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {

    @Before
    public void setUp() {
        Host.backend();
    }

    @Test
    public void overviewHeadImageCardsAndLogout() {
        // pageBundle(4) travels through LoginActivity, so after login MainActivity opens page 4.
        MainActivity main = Host.login(LoginActivity.newIntent(RuntimeEnvironment.getApplication(), MainActivity.class, MainActivity.pageBundle(4)), "13800000001", "123456");
        TextView bookInNum = (TextView) main.findViewById(R.id.book_in_num);
        Host.waitUntil(() -> "4份".equals(bookInNum.getText().toString()));
        assertEquals("第2位", ((TextView) main.findViewById(R.id.line_up)).getText().toString());
        ImageView head = (ImageView) main.findViewById(R.id.head_image);
        // Polls until the head view holds a decoded bitmap 16 pixels wide.
        Host.waitUntil(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 16);

        RecyclerView cards = (RecyclerView) main.findViewById(R.id.user_center_card_container);
        assertEquals("办理流程\n资料预审\n审查结果\n我的预约\n进度查询\n证书真伪\n等候人数\n排队提醒\n关于平台\n系统消息\n账户设置\n投诉建议\n", Host.texts(cards));
        // The entries follow the card order listed above; two cards lead to WaitingNoticeActivity,
        // and the second reuses MainActivity.
        Class<?>[] screens = {BusRegulationsActivity.class, MainActivity.class, VerifyResultActivity.class, MyYuyueActivity.class,
                BusProgressActivity.class, CertificateVerifyActivity.class, WaitingNoticeActivity.class, WaitingNoticeActivity.class,
                HtmlViewActivity.class, MessageActivity.class, UserCenterSettingActivity.class, MyAdviseActivity.class};
        Intent[] opened = new Intent[screens.length];
        for (int i = 0; i < screens.length; i++) {
            Host.tap(cards.getChildAt(i));
            opened[i] = Host.started(main);
            assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
        }
        // Relaunching the recorded intent shows that it asks MainActivity for the book-in page.
        assertEquals(BookInFragment.class, page(Host.launch(MainActivity.class, opened[1])));
        assertTrue(opened[8].getStringExtra("url").endsWith("/api/appMy/about.action"));

        Host.tap(main, R.id.to_book_in);
        assertEquals(BookInFragment.class, page(Host.next(main)));
        Host.tap(main, R.id.logout);
        assertFalse(SessionHelper.isLogin());
        assertEquals(LoginActivity.class.getName(), Host.started(main).getComponent().getClassName());
    }

    private static Class<?> page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass();
    }
}
