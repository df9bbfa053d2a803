/*
 * Checks that VoidRepeatClickListener passes the first tap, drops a repeat within its interval and
 * passes one after it. It does this both for a click lambda and for a wrapped ClickableSpan with a
 * shorter interval.
 */
package com.zenvevia.common.listener;

import android.text.style.ClickableSpan;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** A second tap within the interval is dropped, one after it goes through. */
@RunWith(RobolectricTestRunner.class)
public class VoidRepeatClickListenerTest {
    private int mClicks;

    @Test
    public void tapsWithinIntervalAreDropped() throws InterruptedException {
        View view = new View(RuntimeEnvironment.getApplication());
        VoidRepeatClickListener listener = new VoidRepeatClickListener(v -> mClicks++);
        listener.onClick(view);
        listener.onClick(view);
        assertEquals(1, mClicks);
        // Waits past the listener's interval, so the third tap is expected to count.
        Thread.sleep(520);
        listener.onClick(view);
        assertEquals(2, mClicks);

        VoidRepeatClickListener span = new VoidRepeatClickListener(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mClicks += 10;
            }
        });
        // A 100 ms interval lets the test wait only 120 ms before the next accepted tap.
        span.setInterval(100);
        span.onClick(view);
        span.onClick(view);
        Thread.sleep(120);
        span.onClick(view);
        // The total is 2 from the lambda plus 10 for each of the span's two accepted taps (the
        // first and the one after 120 ms), giving 22.
        assertEquals(22, mClicks);
    }
}
