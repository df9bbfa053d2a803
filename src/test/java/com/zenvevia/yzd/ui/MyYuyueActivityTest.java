/*
 * Seeds one appointment for user 1 in the server state, logs in from the user-centre tab and opens
 * the list from the fourth card. It checks the row's text: window and business type, hall, date
 * and the time range for timeid 3. Tapping the row's cancel button must mark the seeded object
 * cancelled, empty the list, show a toast and reveal the empty view.
 */
package com.zenvevia.yzd.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.OfficeServer;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The user's appointments, opened from the user centre, and cancelling one. */
@RunWith(RobolectricTestRunner.class)
public class MyYuyueActivityTest {
    private OfficeServer mServer;

    @Before
    public void setUp() {
        mServer = Host.backend();
    }

    @Test
    public void listsAppointmentAndCancelsIt() {
        // The fields are strings as the backend state stores them; userId "1" matches the test
        // account used to log in below.
        State.Appointment a = new State.Appointment();
        a.id = "900";
        a.userId = "1";
        a.wd = "0";
        a.lx = "2";
        a.day = "2030-01-02";
        a.timeid = "3";
        mServer.state().appointments.add(a);

        MainActivity main = Host.launch(MainActivity.class);
        Host.tap(main, R.id.tab_user_center);
        MainActivity centre = Host.login(Host.started(main), "13800000001", "123456");
        RecyclerView cards = (RecyclerView) centre.findViewById(R.id.user_center_card_container);
        // The card at index 3 is identified by its label before it is tapped.
        assertEquals("我的预约", ((Button) cards.getChildAt(3)).getText().toString());
        Host.tap(cards.getChildAt(3));
        MyYuyueActivity mine = Host.next(centre);
        ListView list = (ListView) mine.findViewById(R.id.yuyue_list);
        Host.waitUntil(() -> list.getChildCount() == 1);
        // Host.texts joins every text in the row with newlines, so one row gives its title, its
        // date and time range, and the cancel label.
        assertEquals("2号窗口（转移登记）（示例县政务服务中心（国土局窗口））\n2030-01-02 14:00-15:30\n取消预约\n", Host.texts(list));

        Host.tap(list.getChildAt(0).findViewById(R.id.cancel));
        Host.waitUntil(() -> list.getChildCount() == 0);
        // The test checks the very object it seeded, so the cancel must have gone through the
        // server state.
        assertTrue(a.cancelled);
        assertEquals("已取消预约", Host.toast());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.empty).getVisibility());
    }
}
