/*
 * Drives the booking tab of MainActivity through login and the booking form, then reads the
 * appointment stored in the server state. open logs in from the tab and waits for the window
 * spinner; chooseDate checks the date dialog's one-week range and confirms a day; each test then
 * taps submit. A commoner's form has no operator field, while a baron's takes an operator and a
 * phone. With no date or no time slots, submitting gives a dialog and stores nothing.
 */
package com.zenvevia.yzd.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import backend.OfficeServer;
import backend.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking an appointment, as a commoner and as a baron. */
@RunWith(RobolectricTestRunner.class)
public class YuyueFragmentTest {
    /**
     * Dialog limits, picked days and stored days are all compared as yyyy-MM-dd text in the
     * default zone.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
    private OfficeServer mServer;

    @Before
    public void setUp() {
        mServer = Host.backend();
    }

    @Test
    public void commonerBooksChosenDayThenSeesUserCentre() {
        MainActivity main = open("13800000001");
        // The operator field filled in by the baron test is absent from a commoner's form.
        assertNull(main.findViewById(R.id.operator));
        ((Spinner) main.findViewById(R.id.yuyue_type)).setSelection(1);
        ((Spinner) main.findViewById(R.id.choose_time)).setSelection(2);
        ((Spinner) main.findViewById(R.id.service_window)).setSelection(1);
        // Three days after today, inside the week the dialog allows.
        String day = chooseDate(main, 3);

        Host.tap(main, R.id.submit);
        assertEquals("预约成功", Host.toast());
        assertNotNull(((MainActivity) Host.next(main)).findViewById(R.id.book_in_num));
        State.Appointment a = mServer.state().appointments.get(0);
        assertEquals("2|2|" + day + "|3", a.wd + "|" + a.lx + "|" + a.day + "|" + a.timeid);
    }

    @Test
    public void baronGivesOperatorAndPhoneAndNeedsADate() {
        MainActivity main = open("13800000002");
        Host.tap(main, R.id.submit);
        // Without a date the booking is refused before any appointment reaches the server state.
        assertEquals("请选择预约日期", Host.dialog());
        assertTrue(mServer.state().appointments.isEmpty());

        Host.type(main, R.id.operator, "王五");
        Host.type(main, R.id.phone, "13900000003");
        // Zero days picks today, the lower end of the range.
        String day = chooseDate(main, 0);
        Host.tap(main, R.id.submit);
        assertEquals("预约成功", Host.toast());
        State.Appointment a = mServer.state().appointments.get(0);
        // With the spinners left at their defaults, the stored values here are 0 and 1, next to
        // the typed operator and phone.
        assertEquals("0|1|" + day + "|王五|13900000003", a.wd + "|" + a.lx + "|" + a.day + "|" + a.master + "|" + a.utel);
    }

    @Test
    public void withoutTimeSlotsTheBookingAsksForOne() {
        // Clearing the server's time slots before the form loads leads to the slot-and-window
        // dialog, even though a date has been picked.
        mServer.state().slots.clear();
        MainActivity main = open("13800000001");
        chooseDate(main, 1);
        Host.tap(main, R.id.submit);
        assertEquals("请选择预约时段和办理窗口", Host.dialog());
        assertTrue(mServer.state().appointments.isEmpty());
    }

    /**
     * The booking tab asks for login, and logging in returns a new MainActivity. The helper waits
     * for that screen's window spinner to get an adapter, then checks that the first window is
     * selected by default.
     */
    private MainActivity open(String phone) {
        MainActivity main = Host.launch(MainActivity.class);
        Host.tap(main, R.id.tab_yuyue);
        MainActivity back = Host.login(Host.started(main), phone, "123456");
        Spinner window = (Spinner) back.findViewById(R.id.service_window);
        Host.waitUntil(() -> window.getAdapter() != null);
        assertEquals("1号窗口（抵押登记）", window.getSelectedItem().toString());
        return back;
    }

    /** Picks today plus the days in the date dialog, after checking its range of a week. */
    private String chooseDate(MainActivity main, int days) {
        Host.tap(main, R.id.choose_date);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The DatePicker is the first child of the appcompat dialog's custom container.
        DatePicker picker = (DatePicker) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        Calendar c = Calendar.getInstance();
        assertEquals(DAY.format(c.getTime()), DAY.format(new Date(picker.getMinDate())));
        c.add(Calendar.DATE, 7);
        assertEquals(DAY.format(c.getTime()), DAY.format(new Date(picker.getMaxDate())));
        // c was moved to today plus 7 for the maximum check, so adding days minus 7 leaves it at
        // today plus days; for 3 that is +7 then -4.
        c.add(Calendar.DATE, days - 7);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the date callback before the button's text is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(DAY.format(c.getTime()), ((TextView) main.findViewById(R.id.choose_date)).getText().toString());
        return DAY.format(c.getTime());
    }
}
