/*
 * Launches the platform information and transact rule screens and compares each one's title text.
 */
package com.zenvevia.yzd.ui.ucenter;

import android.app.Activity;
import android.widget.TextView;

import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The static pages (about the platform, the process) open with their titles. */
@RunWith(RobolectricTestRunner.class)
public class PlatformInfoActivityTest {

    @Before
    public void setUp() {
        Host.backend();
    }

    @Test
    public void staticPagesOpenWithTheirTitles() {
        assertEquals("关于平台", title(Host.launch(PlatformInfoActivity.class)));
        assertEquals("办理流程", title(Host.launch(TransactRuleActivity.class)));
    }

    /**
     * Reads the view with id title; a screen without it fails with a NullPointerException.
     */
    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.title)).getText().toString();
    }
}
