/*
 * Checks MainActivity's four tabs and how it lands on a requested page. While logged out, each of
 * the yuyue, user-centre and book-in tabs starts LoginActivity and leaves the home tab checked.
 * Finishing the last login returns a MainActivity on the book-in tab, from which the other tabs
 * load their data. The second test starts on page 4 through newIntent, then uses go to send an
 * intent for page 2 and delivers it to the running activity through the controller. assertPage
 * checks both the checked tab and the fragment class, which must agree.
 */
package com.zenvevia.yzd.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.ui.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The four tabs, the login gate, and go / newIntent landing on the page asked. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.backend();
    }

    @Test
    public void loginPagesAskForLoginAndComeBackToThePageChosen() {
        MainActivity main = Host.launch(MainActivity.class);
        assertPage(main, R.id.tab_home, HomeFragment.class);
        // The loop keeps the last login intent, so the login below returns to the book-in tab.
        Intent login = null;
        for (int tab : new int[]{R.id.tab_yuyue, R.id.tab_user_center, R.id.tab_book_in}) {
            Host.tap(main, tab);
            login = Host.started(main);
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            // The check goes back to home because a protected page is not shown before login.
            assertPage(main, R.id.tab_home, HomeFragment.class);
        }
        // The login intent remembers the tab that was asked for, so the MainActivity it returns
        // shows the book-in page.
        MainActivity back = Host.login(login, "13800000001", "123456");
        assertPage(back, R.id.tab_book_in, BookInFragment.class);
        // The classify container fills only once the book-in categories have arrived from the
        // server.
        Host.waitUntil(() -> ((ViewGroup) back.findViewById(R.id.book_in_left_classify_container)).getChildCount() > 0);
        Host.tap(back, R.id.tab_yuyue);
        assertPage(back, R.id.tab_yuyue, YuyueFragment.class);
        waitForTimeSlots(back);
        Host.tap(back, R.id.tab_home);
        assertPage(back, R.id.tab_home, HomeFragment.class);
        Host.waitUntil(() -> back.findViewById(R.id.laws_group).getVisibility() == View.VISIBLE);
    }

    @Test
    public void newIntentAndGoLandOnThePageAsked() {
        Host.loginAsCommoner();
        // Page 4 maps to the user-centre tab, as the assertion below shows; setup takes the
        // activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent(RuntimeEnvironment.getApplication(), 4)).setup();
        MainActivity main = controller.get();
        assertPage(main, R.id.tab_user_center, UserCenterFragment.class);
        Host.waitUntil(() -> "4份".equals(((TextView) main.findViewById(R.id.book_in_num)).getText().toString()));
        MainActivity.go(main, 2);
        // go only starts an intent; delivering it to this same activity and then idling the looper
        // is what switches it to page 2, the yuyue tab.
        controller.newIntent(Host.started(main));
        shadowOf(getMainLooper()).idle();
        assertPage(main, R.id.tab_yuyue, YuyueFragment.class);
        waitForTimeSlots(main);
    }

    /** The 预约 page has its data once its time-slot spinner has items. */
    private static void waitForTimeSlots(MainActivity main) {
        Host.waitUntil(() -> ((Spinner) main.findViewById(R.id.choose_time)).getCount() > 0);
    }

    private static void assertPage(MainActivity main, int tab, Class<?> page) {
        assertEquals(tab, ((RadioGroup) main.findViewById(R.id.main_tabs)).getCheckedRadioButtonId());
        assertEquals(page, main.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass());
    }
}
