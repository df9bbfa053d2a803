/*
 * On a first start the boot screen shows a three-page guide that moves on by itself, then opens
 * the main screen and finishes. A second start skips the guide and finishes at once into the main
 * screen. The test records when each page comes to rest and when the next page is selected, to
 * check the pause between pages.
 */
package com.zenvevia.yzd.ui;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;

import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-run guide, and a second start straight to the home page. */
@RunWith(RobolectricTestRunner.class)
public class BootActivityTest {

    @Before
    public void setUp() {
        Host.backend();
    }

    @Test
    public void firstStartShowsGuideThenHomeAndSecondStartGoesStraightHome() {
        BootActivity boot = Host.launch(BootActivity.class);
        ViewPager guide = (ViewPager) boot.findViewById(R.id.boot_view_pager);
        assertEquals(3, guide.getAdapter().getCount());
        assertEquals(0, guide.getCurrentItem());
        assertNull(shadowOf(boot).peekNextStartedActivity());

        // Both arrays are indexed by page number and hold times in uptime millis from the paused
        // main looper: when each page stopped scrolling and when each page was selected.
        long[] settledAt = new long[3];
        long[] selectedAt = new long[3];
        guide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedAt[position] = SystemClock.uptimeMillis();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    settledAt[guide.getCurrentItem()] = SystemClock.uptimeMillis();
                }
            }
        });
        // After 1.6 s of looper time the guide must have moved from page 0 to page 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(1, guide.getCurrentItem());
        // The clock is stepped one 16 ms frame at a time until the boot screen starts the main
        // screen.
        while (shadowOf(boot).peekNextStartedActivity() == null) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            guide.computeScroll(); // as each drawn frame does, so the scroll settles
        }
        assertEquals(2, guide.getCurrentItem());
        // Page 2 must be selected at least 1.5 s after page 1 came to rest, so the delay is
        // counted from the end of the scroll.
        assertTrue("page 1 settled at " + settledAt[1] + ", page 2 came at " + selectedAt[2], selectedAt[2] - settledAt[1] >= 1500);
        MainActivity main = Host.next(boot);
        assertNotNull(main.findViewById(R.id.home_banner));
        assertTrue(boot.isFinishing());

        // After the guide has run once, a new boot screen has no pager and is already finishing
        // when it opens.
        BootActivity second = Host.launch(BootActivity.class);
        assertNull(second.findViewById(R.id.boot_view_pager));
        assertTrue(second.isFinishing());
        assertNotNull(((MainActivity) Host.next(second)).findViewById(R.id.home_banner));
    }
}
