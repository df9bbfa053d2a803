/*
 * Checks that SessionHelper keeps a saved user logged in for under an hour from login, treats the
 * session as expired at 60 minutes, and drops the stored user after that.
 */
package com.zenvevia.yzd.utils;

import android.content.Context;

import com.zenvevia.yzd.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The kept session lasts one hour from login, then the stored user is dropped. */
@RunWith(RobolectricTestRunner.class)
public class SessionHelperTest {
    private final Context mApp = RuntimeEnvironment.getApplication();

    /**
     * Backdates the login time. It zeroes the static sessionRefreshTime field by reflection, where
     * a null target is allowed because the field is static. It then stores a time minutes * 60000
     * ms before now under the preference key of the same name, so 59 minutes gives 3,540,000 ms.
     */
    private void loggedInMinutesAgo(long minutes) throws ReflectiveOperationException {
        Field cached = SessionHelper.class.getDeclaredField("sessionRefreshTime");
        cached.setAccessible(true);
        cached.setLong(null, 0L);
        SharedPreferencesHelper.putLong(mApp, "sessionRefreshTime", System.currentTimeMillis() - minutes * 60000);
    }

    @Test
    public void sessionExpiresOneHourAfterLogin() throws Exception {
        User user = new User();
        user.setAccountName("张三");
        SessionHelper.saveInLocal(mApp, user);
        SessionHelper.clearCache();
        assertTrue(SessionHelper.isLogin());
        assertEquals("张三", SessionHelper.currentUserName());

        loggedInMinutesAgo(59);
        SessionHelper.clearCache();
        assertTrue(SessionHelper.isLogin());
        // No clearCache() call is made here, because the helper has already zeroed the cached
        // time, and exactly 60 minutes must already count as expired.
        loggedInMinutesAgo(60);
        assertFalse(SessionHelper.isLogin());
        SessionHelper.clearCache();
        assertNull(SessionHelper.currentUser());
    }
}
