/*
 * Adds one appointment for today to the server state and opens the waiting notice. It expects a
 * header row with today's date and three window rows, with a count of 1 at the second window and 0
 * at the other two.
 */
package com.zenvevia.yzd.ui;

import android.widget.ListView;

import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.OfficeServer;
import backend.State;

import static org.junit.Assert.assertEquals;

/** Each window with the number waiting today. */
@RunWith(RobolectricTestRunner.class)
public class WaitingNoticeActivityTest {
    private OfficeServer mServer;

    @Before
    public void setUp() {
        mServer = Host.backend();
    }

    @Test
    public void todaysAppointmentCountsAtItsWindow() {
        // The same today string is used for the appointment's day and in the expected header, so
        // both use the default zone's date.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        State.Appointment a = new State.Appointment();
        a.id = "900";
        a.userId = "2";
        a.wd = "0";
        a.lx = "2";
        a.day = today;
        a.timeid = "1";
        mServer.state().appointments.add(a);

        WaitingNoticeActivity notice = Host.launch(WaitingNoticeActivity.class);
        ListView list = (ListView) notice.findViewById(R.id.list_container);
        // Four rows are the header plus three windows, and the list fills after the screen is
        // shown, so the test waits before reading its texts.
        Host.waitUntil(() -> list.getChildCount() == 4);
        assertEquals("办理窗口" + today + "\n等候人数\n1号窗口（抵押登记）\n0\n2号窗口（转移登记）\n1\n3号窗口（预告登记）\n0\n",
                Host.texts(list));
    }
}
