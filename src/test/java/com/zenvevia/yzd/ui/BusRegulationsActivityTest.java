/*
 * Checks that the process-chart screen shows its title and that its chart image eventually
 * receives a drawable.
 */
package com.zenvevia.yzd.ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The process chart. */
@RunWith(RobolectricTestRunner.class)
public class BusRegulationsActivityTest {

    @Before
    public void setUp() {
        Host.backend();
    }

    @Test
    public void chartImageShows() {
        BusRegulationsActivity chart = Host.launch(BusRegulationsActivity.class);
        assertEquals("办理流程", ((TextView) chart.findViewById(R.id.title)).getText().toString());
        ImageView image = (ImageView) chart.findViewById(R.id.bus_regulations_image);
        // The image arrives asynchronously, so the test polls with Host.waitUntil rather than
        // asserting right after launch.
        Host.waitUntil(() -> image.getDrawable() != null);
    }
}
