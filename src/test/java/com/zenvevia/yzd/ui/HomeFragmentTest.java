/*
 * Runs the home page inside MainActivity against the test backend. The first test waits for the
 * banner's images and the news ticker. It then advances the main looper three seconds to move the
 * ticker on to its second headline and taps it to open that article. The second test starts logged
 * out, where the login prompt and a member shortcut lead to LoginActivity, and logs in. It then
 * launches home again and checks the user's name and that each shortcut starts its screen or
 * switches MainActivity to the matching fragment. The helpers assertOpens and page read the
 * started component and the fragment in the main container.
 */
package com.zenvevia.yzd.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.youth.banner.Banner;
import com.zenvevia.widget.VerticalTextView;
import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.ui.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page's banner, news ticker, login prompt and shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void setUp() {
        Host.backend();
    }

    @Test
    public void bannerAndTickerFromServerOpenTheArticle() {
        MainActivity main = Host.launch(MainActivity.class);
        Banner banner = (Banner) main.findViewById(R.id.home_banner);
        // The banner holds three children; images load asynchronously, so the test then polls for
        // the third child's drawable.
        assertEquals(3, banner.getChildCount());
        Host.waitUntil(() -> ((ImageView) banner.getChildAt(2)).getDrawable() != null);

        VerticalTextView laws = (VerticalTextView) main.findViewById(R.id.laws);
        // The ticker group becomes visible only once the server's news has arrived, so its first
        // headline is read only after this wait.
        Host.waitUntil(() -> main.findViewById(R.id.laws_group).getVisibility() == View.VISIBLE);
        assertEquals("不动产登记网上预审服务上线", ((TextView) laws.getCurrentView()).getText().toString());
        // Idling the main looper for 3000 ms moves the ticker on one entry, from the first
        // headline to the second.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("办理不动产登记须知", ((TextView) laws.getCurrentView()).getText().toString());
        Host.tap(laws);
        HtmlViewActivity article = Host.next(main);
        assertEquals("办理不动产登记须知", ((TextView) article.findViewById(R.id.title)).getText().toString());
        // The article's url extra carries the id of the tapped headline, 602, on the news path.
        assertTrue(article.getIntent().getStringExtra("url").endsWith("/api/appHomePage/showNews.action?news.id=602"));
    }

    @Test
    public void loginPromptThenUserNameAndShortcutsOpenTheirScreens() {
        MainActivity main = Host.launch(MainActivity.class);
        Host.tap(main, R.id.to_login);
        assertOpens(main, LoginActivity.class);
        Host.tap(main, R.id.verify_result);
        // Tapping a member shortcut while logged out starts the login; completing it with the test
        // account lands on VerifyResultActivity, so login returns the user to the screen that was
        // asked for.
        assertEquals(VerifyResultActivity.class, Host.login(Host.started(main), "13800000001", "123456").getClass());

        // A fresh launch after login reads the session, so the prompt now shows the account
        // holder's name instead of a login invitation.
        main = Host.launch(MainActivity.class);
        assertEquals("张三", ((TextView) main.findViewById(R.id.to_login)).getText().toString());
        Host.tap(main, R.id.verify_result);
        assertOpens(main, VerifyResultActivity.class);
        Host.tap(main, R.id.bus_regulations);
        assertOpens(main, BusRegulationsActivity.class);
        Host.tap(main, R.id.progress);
        assertOpens(main, BusProgressActivity.class);
        Host.tap(main, R.id.wait_notice);
        assertOpens(main, WaitingNoticeActivity.class);
        Host.tap(main, R.id.certificate_verify);
        assertOpens(main, CertificateVerifyActivity.class);
        Host.tap(main, R.id.collect_fees);
        // The fees shortcut has no screen of its own; it passes a url extra ending in the fee page
        // path.
        assertTrue(Host.started(main).getStringExtra("url").endsWith("/api/appHomePage/shoufei.action"));
        Host.tap(main, R.id.push_verify);
        // The book-in and appointment shortcuts start a new MainActivity showing the matching
        // fragment rather than a separate activity.
        assertEquals(BookInFragment.class, page(Host.next(main)));
        Host.tap(main, R.id.make_appointment);
        MainActivity yuyue = Host.next(main);
        assertEquals(YuyueFragment.class, page(yuyue));
        // The time-slot spinner fills only after the appointment page has loaded its data from the
        // server.
        Host.waitUntil(() -> ((Spinner) yuyue.findViewById(R.id.choose_time)).getCount() > 0);
    }

    private static void assertOpens(MainActivity main, Class<?> screen) {
        assertEquals(screen.getName(), Host.started(main).getComponent().getClassName());
    }

    private static Class<?> page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass();
    }
}
