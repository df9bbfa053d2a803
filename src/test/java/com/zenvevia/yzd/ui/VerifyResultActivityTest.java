/*
 * Exercises the review-results list against the backend after logging in, with a tall screen
 * qualifier so all four of the account's records are laid out at once. The first test reads each
 * card's state, the running countdown and the table list, and changes a passed record's service
 * point. It then opens a failed record's reason screen, follows it to the modify dataset, and
 * deletes through it, feeding the result back so the list drops that row. The other tests cover a
 * record laid out below the first screen on a small display, deleting two records in turn, and
 * choosing with no real service point. addRecord copies record 101's table data into new records
 * for user 1, and day formats a record's time the way the card shows it.
 */
package com.zenvevia.yzd.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import backend.OfficeServer;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Review results: status, date, area, countdown, choosing a service point, reason, delete, modify. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class VerifyResultActivityTest {
    private OfficeServer mServer;

    @Before
    public void setUp() {
        mServer = Host.backend();
        // The seeded records belong to userId 1, the account this logs in.
        Host.loginAsCommoner();
    }

    @Test
    public void recordsShowTheirStateAndCanBePlacedDeletedOrModified() {
        VerifyResultActivity results = Host.launch(VerifyResultActivity.class);
        RecyclerView list = (RecyclerView) results.findViewById(R.id.verify_result_container);
        // Waits until the first row's countdown has text, not just until the four rows exist.
        Host.waitUntil(() -> list.getChildCount() == 4 && text(list.getChildAt(0), R.id.count_down).length() > 0);
        // Splitting at 待审： drops the countdown and everything after it, since that text changes on
        // every tick.
        assertEquals("抵押权首次登记\n审核状态：\n待审核\n申请人：\n张三\n申报日期：\n" + day("101") + "\n办理网点：\n政务服务中心\n办理业务(101号)\n",
                Host.texts(list.getChildAt(0)).split("待审：")[0]);
        // The countdown shows hours, minutes and seconds with two digits each.
        assertTrue(text(list.getChildAt(0), R.id.count_down).matches("待审：\\d\\d时\\d\\d分\\d\\d秒（节假日除外）"));
        String countDown = text(list.getChildAt(0), R.id.count_down);
        // Waiting for a different value shows that the timer keeps ticking after binding.
        Host.waitUntil(() -> !countDown.equals(text(list.getChildAt(0), R.id.count_down)));
        ListView tables = (ListView) list.getChildAt(0).findViewById(R.id.biaoge_list_container);
        assertEquals(3, tables.getAdapter().getCount());
        // Table entries are numbered from 1, with six spaces before the name; the third entry is
        // the last of three.
        assertEquals("1      不动产登记申请表", tables.getAdapter().getItem(0));
        assertEquals("3      其他证明材料（预览图片）", tables.getAdapter().getItem(2));
        assertTrue(Host.texts(list.getChildAt(1)).startsWith("存量房买卖\n审核状态：\n未通过\n"));
        assertTrue(Host.texts(list.getChildAt(3)).endsWith("已通过\n申请人：\n张三\n申报日期：\n" + day("103") + "\n办理网点：\n城东国土所\n请到所选网点办理\n"));

        View passed = list.getChildAt(2);
        assertEquals("商品房买卖", text(passed, R.id.type));
        Spinner areas = (Spinner) passed.findViewById(R.id.area_list);
        Host.waitUntil(() -> areas.getAdapter() != null);
        assertEquals("城西国土所", areas.getAdapter().getItem(1).toString());
        // In the seeded areas, spinner position 1 saves quyu "2"; in the next test, position 2
        // saves "3".
        areas.setSelection(1);
        Host.tap(passed.findViewById(R.id.choose_area));
        assertEquals("变更网点成功", Host.dialog());
        assertEquals("2", mServer.state().record("102").quyu);
        Host.waitUntil(() -> Host.texts(passed).endsWith("办理网点：\n城西国土所\n请到所选网点办理\n"));

        // Tapping the status of a failed record starts VerifyResultOperationActivity for a result;
        // the row at index 1 belongs to record 104, which is deleted below.
        Host.tap(list.getChildAt(1).findViewById(R.id.status));
        IntentForResult reason = shadowOf(results).getNextStartedActivityForResult();
        VerifyResultOperationActivity operation = Host.launch(VerifyResultOperationActivity.class, reason.intent);
        assertEquals("买卖契约照片不清晰，请重新上传", text(operation.getWindow().getDecorView(), R.id.reason));
        // The modify button opens BookInDatasetActivity for the same business, titled with " - 修改"
        // and listing that business's tables.
        Host.tap(operation, R.id.to_modify);
        Intent modify = Host.started(operation);
        BookInDatasetActivity dataset = Host.launch(BookInDatasetActivity.class, modify);
        Host.waitUntil(() -> Host.texts(dataset.findViewById(R.id.table_link_list)).length() > 0);
        assertEquals("存量房买卖 - 修改", text(dataset.findViewById(R.id.custom_toolbar), R.id.title));
        assertEquals("1、不动产登记申请表\n2、房屋买卖契约\n3、授权委托书\n", Host.texts(dataset.findViewById(R.id.table_link_list)));

        Host.tap(operation, R.id.del);
        // The operation screen finishes after the delete, so the test waits for isFinishing before
        // checking that record 104 has left the server.
        Host.waitUntil(operation::isFinishing);
        assertNull(mServer.state().record("104"));
        // The result is not passed between these activities on its own, so the operation's code
        // and intent are handed to the list by hand; only then does the row go.
        shadowOf(results).receiveResult(reason.intent, shadowOf(operation).getResultCode(), shadowOf(operation).getResultIntent());
        Host.waitUntil(() -> list.getChildCount() == 3);
        assertFalse(Host.texts(list).contains("存量房买卖"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aPassedRecordBelowTheFirstScreenGetsAndKeepsItsServicePoint() {
        // Adds records 201 to 208; ids whose index is divisible by 3 (203 and 206) get status "1"
        // and the rest "0", so the list holds twelve rows on a 640dp screen.
        for (int i = 1; i <= 8; i++) {
            addRecord("20" + i, i % 3 == 0 ? "1" : "0");
        }
        VerifyResultActivity results = Host.launch(VerifyResultActivity.class);
        RecyclerView list = (RecyclerView) results.findViewById(R.id.verify_result_container);
        // Confirms that row 102 is not laid out on the first screen before scrolling to it.
        Host.waitUntil(() -> list.getChildCount() > 0 && list.findViewWithTag("102") == null);
        list.scrollToPosition(10);
        // Waits until row 102 is bound and its spinner has its service points.
        Host.waitUntil(() -> list.findViewWithTag("102") != null
                && ((Spinner) list.findViewWithTag("102").findViewById(R.id.area_list)).getAdapter() != null);
        View passed = list.findViewWithTag("102");
        ((Spinner) passed.findViewById(R.id.area_list)).setSelection(2);
        Host.tap(passed.findViewById(R.id.choose_area));
        assertEquals("变更网点成功", Host.dialog());
        // Spinner position 2 saves area id "3".
        assertEquals("3", mServer.state().record("102").quyu);
        Host.waitUntil(() -> Host.texts(passed).endsWith("办理网点：\n示例镇国土所\n请到所选网点办理\n"));

        // Scrolling to the bottom and back to the top makes the list recycle and rebind its rows.
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 300);
        }
        while (list.canScrollVertically(-1)) {
            list.scrollBy(0, -300);
        }
        // Scrolls down again until row 102 is laid out, to check that its chosen point survived
        // rebinding.
        while (list.findViewWithTag("102") == null) {
            list.scrollBy(0, 300);
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each bound row must keep exactly one child in its status container, so rebinding
            // adds no second status view.
            assertEquals(1, ((ViewGroup) list.getChildAt(i).findViewById(R.id.status_container)).getChildCount());
        }
        assertTrue(Host.texts(list.findViewWithTag("102")).endsWith("办理网点：\n示例镇国土所\n请到所选网点办理\n"));
        // For each visible row, a record with status "1" starts nothing new on a status tap, while
        // any other status starts the operation screen for that row's own id; this shows recycled
        // rows keep clicks matched to their tag.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            IntentForResult before = shadowOf(results).peekNextStartedActivityForResult();
            Host.tap(row.findViewById(R.id.status));
            if ("1".equals(mServer.state().record((String) row.getTag()).status)) {
                assertSame(before, shadowOf(results).peekNextStartedActivityForResult());
            } else {
                assertEquals(row.getTag(), shadowOf(results).getNextStartedActivityForResult().intent.getStringExtra(VerifyResultOperationActivity.EXTRA_DENGJI_ID));
            }
        }
    }

    @Test
    public void deletingAnUpperThenALowerRecordLeavesWhatTheServerHolds() {
        // Adds a fifth record with status "2", so the list starts with five rows.
        addRecord("201", "2");
        VerifyResultActivity results = Host.launch(VerifyResultActivity.class);
        RecyclerView list = (RecyclerView) results.findViewById(R.id.verify_result_container);
        Host.waitUntil(() -> list.getChildCount() == 5);
        for (String id : new String[]{"201", "104"}) {
            Host.tap(list.findViewWithTag(id).findViewById(R.id.status));
            IntentForResult reason = shadowOf(results).getNextStartedActivityForResult();
            VerifyResultOperationActivity operation = Host.launch(VerifyResultOperationActivity.class, reason.intent);
            Host.tap(operation, R.id.del);
            Host.waitUntil(operation::isFinishing);
            // Each result is delivered before the next delete, so the list updates its positions
            // between the two removals.
            shadowOf(results).receiveResult(reason.intent, shadowOf(operation).getResultCode(), shadowOf(operation).getResultIntent());
        }
        Host.waitUntil(() -> list.getChildCount() == 3);
        // Both the rows and the server must end as 101, 102 and 103, so the adapter removed the
        // right rows even though positions shifted after the first delete.
        assertEquals("[101, 102, 103]", String.valueOf(Arrays.asList(list.getChildAt(0).getTag(), list.getChildAt(1).getTag(), list.getChildAt(2).getTag())));
        assertEquals("[101, 102, 103]", String.valueOf(mServer.state().records.stream()
                .filter(record -> "1".equals(record.userId)).map(record -> record.id).sorted().collect(Collectors.toList())));
    }

    private void addRecord(String id, String status) {
        State.Record record = new State.Record();
        record.id = id;
        record.userId = "1";
        record.vid = "11";
        record.status = status;
        record.time = System.currentTimeMillis();
        // The table data is copied from 101 so new records have tables to list; the current time
        // gives them a date and countdown.
        record.biaogeData = mServer.state().record("101").biaogeData;
        mServer.state().records.add(record);
    }

    @Test
    public void choosingWithoutAServicePointAsksForOne() {
        // Only the area with id -1 is kept, so the spinner offers no real service point.
        mServer.state().areas.removeIf(area -> !"-1".equals(area.id));
        VerifyResultActivity results = Host.launch(VerifyResultActivity.class);
        RecyclerView list = (RecyclerView) results.findViewById(R.id.verify_result_container);
        Host.waitUntil(() -> list.getChildCount() == 4 && ((Spinner) list.getChildAt(2).findViewById(R.id.area_list)).getAdapter() != null);
        Host.tap(list.getChildAt(2).findViewById(R.id.choose_area));
        assertEquals("请选择网点", Host.dialog());
        // The choice is refused before anything is sent, so record 102's quyu stays empty.
        assertEquals("", mServer.state().record("102").quyu);
    }

    private String day(String id) {
        // Formats the record's millisecond time as yyyy-MM-dd in the default time zone, the form
        // the card shows.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(mServer.state().record(id).time));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
