/*
 * Checks that deleting record 104 after it was taken out of the server's records fails with the
 * server's own message in a dialog, and that the operation screen stays open.
 */
package com.zenvevia.yzd.ui;

import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.OfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Deleting a record that the server no longer has shows the server's message. */
@RunWith(RobolectricTestRunner.class)
public class VerifyResultOperationActivityTest {

    @Test
    public void aRefusedDeleteShowsTheServersMessageAndStays() {
        OfficeServer server = Host.backend();
        Host.loginAsCommoner();
        // Removing record 104 from the server state before the screen opens is what makes the
        // later delete fail.
        server.state().records.remove(server.state().record("104"));
        VerifyResultOperationActivity operation = Host.launch(VerifyResultOperationActivity.class,
                VerifyResultOperationActivity.newIntent(RuntimeEnvironment.getApplication(), "104", "存量房买卖", "照片不清晰"));
        Host.tap(operation, R.id.del);
        assertEquals("登记记录不存在", Host.dialog());
        assertFalse(operation.isFinishing());
    }
}
