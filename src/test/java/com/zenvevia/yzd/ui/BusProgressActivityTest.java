/*
 * Drives the progress-query screen under Robolectric against the test backend that Host.backend()
 * sets up before each test. Typing a number and tapping query must open an HtmlViewActivity whose
 * web view loads the office query URL with that number appended. Tapping query with the field
 * empty must raise a dialog and start nothing. Scanning first requests the camera permission; once
 * it is granted, a link result opens in the web page, while any other text, including a GB2312
 * string mis-decoded as Latin-1, is shown in the placeholder. The loaded helper follows the next
 * started activity to read the URL its web view loaded.
 */
package com.zenvevia.yzd.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.constants.UrlConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The progress query by number and by scanning a QR code. */
@RunWith(RobolectricTestRunner.class)
public class BusProgressActivityTest {

    @Before
    public void setUp() {
        Host.backend();
    }

    @Test
    public void numberOpensOfficeProgressPage() {
        BusProgressActivity progress = Host.launch(BusProgressActivity.class);
        Host.type(progress, R.id.number, "2024001");
        Host.tap(progress, R.id.query);
        // The expected URL is the query constant plus "&xsys=" and the typed number, so typing
        // "2024001" makes the page load THIRD_CERTIFICATE_QUERY + "&xsys=2024001".
        assertEquals(UrlConstants.THIRD_CERTIFICATE_QUERY + "&xsys=2024001", loaded(progress));
    }

    @Test
    public void noNumberIsRefused() {
        BusProgressActivity progress = Host.launch(BusProgressActivity.class);
        Host.tap(progress, R.id.query);
        assertEquals("请输入证件编号", Host.dialog());
        // A null here shows that the refusal stopped before any HtmlViewActivity was started.
        assertNull(shadowOf(progress).getNextStartedActivity());
    }

    @Test
    public void scanAsksForCameraThenShowsLinkOrText() throws Exception {
        BusProgressActivity progress = Host.launch(BusProgressActivity.class);
        Host.tap(progress, R.id.qr_scan);
        // Without the camera permission the tap only asks for it: the recorded request's first
        // permission is CAMERA, the started intent is the system permission request, and nothing
        // else is queued after it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(progress).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Host.started(progress).getAction());
        assertNull(shadowOf(progress).getNextStartedActivity());

        // Granting at the application level lets the scans below reach their result handling
        // without another permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Host.scan(progress, R.id.qr_scan, "http://cert.example/check?no=42");
        assertEquals("http://cert.example/check?no=42", loaded(progress));

        TextView text = (TextView) progress.findViewById(R.id.placeholder_text);
        // A null scan result, as from a cancelled scan, leaves the placeholder's default prompt in
        // place and opens nothing.
        Host.scan(progress, R.id.qr_scan, null);
        assertEquals("请输入受理编号或扫描二维码查询办理进度", text.getText().toString());
        assertNull(shadowOf(progress).getNextStartedActivity());

        Host.scan(progress, R.id.qr_scan, "NO.2024-001");
        assertEquals("NO.2024-001", text.getText().toString());
        // A non-link result both replaces the prompt text and hides the placeholder image.
        assertEquals(View.GONE, progress.findViewById(R.id.placeholder_image).getVisibility());

        String certificate = "苏(2026)示例县不动产权第0004217号";
        Host.scan(progress, R.id.qr_scan, certificate);
        assertEquals(certificate, text.getText().toString());
        // Encoding the certificate as GB2312 and decoding those bytes as ISO-8859-1 yields one
        // Latin character per byte, which is garbled text; the screen must still show the original
        // Chinese certificate number.
        Host.scan(progress, R.id.qr_scan, new String(certificate.getBytes("GB2312"), "ISO-8859-1"));
        assertEquals(certificate, text.getText().toString());
    }

    /**
     * Takes the next activity started from the given screen as an HtmlViewActivity and returns the
     * last URL its web view was asked to load.
     */
    private static String loaded(BusProgressActivity from) {
        HtmlViewActivity page = Host.next(from);
        return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
    }
}
