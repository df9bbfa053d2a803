/*
 * Exercises the certificate check, which has no number field: its query group is hidden, so only
 * the scanner drives it. With the camera permission granted before launch, a plain text result
 * appears in the placeholder, and an https link opens an HtmlViewActivity that loads that exact
 * link.
 */
package com.zenvevia.yzd.ui;

import android.Manifest;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The certificate check by scanning only. */
@RunWith(RobolectricTestRunner.class)
public class CertificateVerifyActivityTest {

    @Before
    public void setUp() {
        Host.backend();
    }

    @Test
    public void scanShowsTextOrOpensLink() throws Exception {
        // The permission is granted before launch, so the scan button reaches the scanner result
        // without asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CertificateVerifyActivity verify = Host.launch(CertificateVerifyActivity.class);
        // A GONE query group shows that this screen offers scanning only, unlike the progress
        // screen that shares the same layout ids.
        assertEquals(View.GONE, verify.findViewById(R.id.query_group).getVisibility());

        Host.scan(verify, R.id.qr_scan, "CERT-88");
        assertEquals("CERT-88", ((TextView) verify.findViewById(R.id.placeholder_text)).getText().toString());
        Host.scan(verify, R.id.qr_scan, "https://cert.example/v?id=88");
        HtmlViewActivity page = Host.next(verify);
        assertEquals("https://cert.example/v?id=88", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
