/*
 * Opens the book-in tab of the main screen, logs in when asked, and checks the two-pane picker:
 * categories on the left, and the chosen category's businesses with their sub-options on the
 * right. Tapping a business without sub-options, or tapping a sub-option, must start the material
 * screen with that item's id and name. The second test adds six businesses, alternately with one
 * sub-option and with none, then scrolls so that rows are reused, and checks that each bound row
 * shows and opens only its own item.
 */
package com.zenvevia.yzd.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import backend.OfficeServer;
import backend.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a business, by category, on the book-in page (opened twice). */
@RunWith(RobolectricTestRunner.class)
public class BookInFragmentTest {
    private OfficeServer mServer;

    @Before
    public void setUp() {
        mServer = Host.backend();
    }

    @Test
    public void categoriesShowTheirBusinessesAndSubOptionsWhichOpenTheirMaterial() {
        MainActivity main = Host.launch(MainActivity.class);
        Host.tap(main, R.id.tab_book_in);
        // The book-in tab asks for a login first, and Host.login returns the main screen that the
        // test uses from here on.
        main = Host.login(Host.started(main), "13800000001", "123456");
        ViewGroup left = categories(main);
        RecyclerView right = (RecyclerView) main.findViewById(R.id.book_in_right_content_container);
        assertEquals("抵押权首次登记\n抵押权注销登记\n", Host.texts(right));

        Host.tap(left.getChildAt(1));
        Host.waitUntil(() -> Host.texts(right).contains("商品房买卖"));
        assertEquals("买卖转移登记\n商品房买卖\n存量房买卖\n夫妻间转移登记\n", Host.texts(right));
        // The first business has sub-options, so the first entry in its nested list is tapped,
        // while the second business has none and opens when its row is tapped.
        Host.tap(((ListView) right.getChildAt(0).findViewById(R.id.child_container)).getChildAt(0));
        assertMaterial(main, "21", "商品房买卖");
        Host.tap(right.getChildAt(1));
        assertMaterial(main, "23", "夫妻间转移登记");

        // Going home and back must not add the categories a second time, so the count stays at
        // three.
        Host.tap(main, R.id.tab_home);
        MainActivity home = main;
        Host.waitUntil(() -> home.findViewById(R.id.laws_group).getVisibility() == View.VISIBLE);
        Host.tap(main, R.id.tab_book_in);
        assertEquals(3, categories(main).getChildCount());
    }

    @Test
    public void aReusedRowOpensOnlyItsOwnBusinessOrSubOptions() {
        List<State.Item> businesses = mServer.state().categories.get(1).two;
        // Even-numbered new businesses get one sub-option and odd-numbered ones get none, and all
        // six are added after the category's four existing entries.
        for (int i = 0; i < 6; i++) {
            State.Item business = item("4" + i, "业务" + i);
            business.three = i % 2 == 0 ? Collections.singletonList(item("5" + i, "子项" + i)) : null;
            businesses.add(business);
        }
        MainActivity main = Host.launch(MainActivity.class);
        Host.tap(main, R.id.tab_book_in);
        main = Host.login(Host.started(main), "13800000001", "123456");
        Host.tap(categories(main).getChildAt(1));
        RecyclerView right = (RecyclerView) main.findViewById(R.id.book_in_right_content_container);
        Host.waitUntil(() -> Host.texts(right).contains("商品房买卖"));
        // Scrolling to the end and back makes the RecyclerView bind rows that were earlier used
        // for other businesses.
        while (right.canScrollVertically(1)) {
            right.scrollBy(0, 300);
        }
        while (right.canScrollVertically(-1)) {
            right.scrollBy(0, -300);
        }
        // Pending main-thread work is run so that layout after scrolling is finished before the
        // rows are read.
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < right.getChildCount(); i++) {
            View row = right.getChildAt(i);
            String name = Host.texts(row.findViewById(R.id.title)).trim();
            // The row's title finds its business, and its child list must show exactly that
            // business's sub-option names, or nothing.
            State.Item business = businesses.stream().filter(b -> b.name.equals(name)).findFirst().get();
            assertEquals(business.three == null ? "" : business.three.stream().map(c -> c.name + "\n").collect(Collectors.joining()),
                    Host.texts(row.findViewById(R.id.child_container)));
            shadowOf(main).clearNextStartedActivities();
            Host.tap(row);
            Intent started = shadowOf(main).getNextStartedActivity();
            // A row without sub-options must start the material screen with its own id, and a row
            // with sub-options must start nothing.
            assertEquals(business.three == null ? business.id : null, started == null ? null : started.getStringExtra("vid"));
        }
    }

    private static State.Item item(String id, String name) {
        State.Item item = new State.Item();
        item.id = id;
        item.name = name;
        item.img = "/upload/cat_b.png";
        return item;
    }

    /**
     * Waits until the left list has children, then checks that it holds the three categories in
     * order.
     */
    private static ViewGroup categories(MainActivity main) {
        Host.waitUntil(() -> {
            ViewGroup left = (ViewGroup) main.findViewById(R.id.book_in_left_classify_container);
            return left != null && left.getChildCount() > 0;
        });
        ViewGroup left = (ViewGroup) main.findViewById(R.id.book_in_left_classify_container);
        assertEquals("抵押登记\n转移登记\n预告登记\n", Host.texts(left));
        return left;
    }

    private static void assertMaterial(MainActivity main, String vid, String name) {
        Intent intent = Host.started(main);
        assertEquals(BookInDatasetActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(vid, intent.getStringExtra("vid"));
        assertEquals(name, intent.getStringExtra("vname"));
    }
}
