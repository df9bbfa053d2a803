/*
 * Hosts four tab pages and swaps one fragment at a time into the container. The first launch and
 * onNewIntent both read the page number from the intent extra and go through showPage. showPage
 * also handles pages that need a login, sending the user to LoginActivity with a bundle for that
 * page. mPage holds the page on screen; newFragment and tabId map page numbers to fragments and
 * tab ids, and unknown numbers fall back to the home page.
 */
package com.zenvevia.yzd.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.zenvevia.common.utils.EventRegisterHelper;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.ui.user.LoginActivity;
import com.zenvevia.yzd.utils.SessionHelper;

/**
 * 主界面：首页(0)、资料预审(1)、预约(2)、我的(4)四个页面，底部标签切换
 */
public class MainActivity extends BaseActivity {
    private static final String EXTRA_PAGE = "page";
    private static final String ARG_LOGIN_CHECK = "loginCheck";
    private static final String ARG_FORBID_SCROLL = "forbidScroll";

    /** 页面参数：需要登录 */
    public static final Bundle LOGIN_CHECK = new Bundle();
    /** 页面参数：需要登录，且不可左右滑动 */
    public static final Bundle LOGIN_CHECK_FORBID_SCROLL = new Bundle();

    static {
        // showPage reads these keys from a page fragment's arguments to decide whether the page
        // needs a login.
        LOGIN_CHECK.putBoolean(ARG_LOGIN_CHECK, true);
        LOGIN_CHECK_FORBID_SCROLL.putBoolean(ARG_LOGIN_CHECK, true);
        LOGIN_CHECK_FORBID_SCROLL.putBoolean(ARG_FORBID_SCROLL, true);
    }

    /**
     * Page numbers in the same order as TAB_IDS. Page 3 has no tab, and newFragment treats any
     * unlisted number as home.
     */
    private static final int[] PAGES = {0, 1, 2, 4};
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_book_in, R.id.tab_yuyue, R.id.tab_user_center};

    private RadioGroup mTabs;
    /**
     * Stays -1 until the first page is shown. showPage uses it to decide whether a page already on
     * screen can stay when login is required.
     */
    private int mPage = -1;

    public static Intent newIntent(Context context) {
        return newIntent(context, 0);
    }

    public static Intent newIntent(Context context, int page) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtras(pageBundle(page));
        return intent;
    }

    public static void go(Activity activity, int page) {
        activity.startActivity(newIntent(activity, page));
    }

    /**
     * Extras that select a page. showPage also hands this bundle to LoginActivity together with
     * this class.
     */
    public static Bundle pageBundle(int page) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_PAGE, page);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTabs = (RadioGroup) findViewById(R.id.main_tabs);
        for (int i = 0; i < PAGES.length; i++) {
            final int page = PAGES[i];
            // Each listener captures its own page value. A click builds the page's fragment again
            // even when that page is already shown.
            EventRegisterHelper.with(findViewById(TAB_IDS[i])).register(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(page);
                }
            });
        }
        showPage(getIntent().getIntExtra(EXTRA_PAGE, 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls see the newest page rather than the one from launch.
        setIntent(intent);
        showPage(intent.getIntExtra(EXTRA_PAGE, 0));
    }

    /**
     * 需要登录的页面在未登录时不创建，先去登录，登录后回到该页面
     */
    private void showPage(int page) {
        // The fragment is built first because the login requirement is read from its arguments.
        Fragment fragment = newFragment(page);
        Bundle arguments = fragment.getArguments();
        if (arguments != null && arguments.getBoolean(ARG_LOGIN_CHECK) && SessionHelper.isNotLogin()) {
            startActivity(LoginActivity.newIntent(this, MainActivity.class, pageBundle(page)));
            // With a page already on screen, re-checks that page's tab so the tab bar does not
            // stay on the refused page, and leaves the container unchanged.
            if (mPage >= 0) {
                mTabs.check(tabId(mPage));
                return;
            }
            // 尚无页面显示时先显示首页
            page = 0;
            fragment = newFragment(page);
        }
        mPage = page;
        mTabs.check(tabId(page));
        // replace removes whatever fragment the container held, so only one page exists at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    private static Fragment newFragment(int page) {
        switch (page) {
            case 1:
                return BookInFragment.newInstance();
            case 2:
                return YuyueFragment.newInstance();
            case 4:
                return UserCenterFragment.newInstance();
            default:
                return HomeFragment.newInstance();
        }
    }

    /**
     * For example, page 4 sits at index 3 and gives R.id.tab_user_center. Page 3 is not listed and
     * falls back to the home tab.
     */
    private static int tabId(int page) {
        for (int i = 0; i < PAGES.length; i++) {
            if (PAGES[i] == page) {
                return TAB_IDS[i];
            }
        }
        return TAB_IDS[0];
    }
}
