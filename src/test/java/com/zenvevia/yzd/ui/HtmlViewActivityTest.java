/*
 * Checks how HtmlViewActivity fills its web view in three modes: server data and inline HTML go
 * through the bundled news_info template, while a link is loaded directly. RecordingWebView,
 * installed through @Config, logs every loadUrl call in a static list that is cleared before each
 * test. That lets the order of loads be asserted: the template, then a javascript:loadData call
 * with the HTML, then fixImageUrl with the image root. finishPage fires onPageFinished by hand,
 * since the shadow web view loads no page itself, and the data loads follow it. The last test
 * calls the page's JavaScript bridge directly to submit a book-in, then checks the server record
 * and the user centre count.
 */
package com.zenvevia.yzd.ui;

import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.constants.UrlConstants;
import com.zenvevia.yzd.js.JsInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import backend.OfficeServer;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages from server data, inline HTML or a link; a page submits a book-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HtmlViewActivityTest.RecordingWebView.class)
public class HtmlViewActivityTest {
    /**
     * The asset page that both data modes load first, before any content is injected.
     */
    private static final String TEMPLATE = "file:///android_asset/html_template/news_info.html";
    /**
     * The script the activity loads after the content, passing the image root URL as a
     * single-quoted argument.
     */
    private static final String FIX_IMAGES = "javascript:fixImageUrl('" + UrlConstants.ROOT_IMAGES + "')";
    private final Context mApp = RuntimeEnvironment.getApplication();
    private OfficeServer mServer;

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * The list is static so the shadow instance that Robolectric creates and the test share
         * it; setUp clears it so one test's loads cannot leak into the next.
         */
        static final List<String> URLS = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            URLS.add(url);
            // Calling super keeps getLastLoadedUrl working for the assertions that read it.
            super.loadUrl(url);
        }
    }

    @Before
    public void setUp() {
        mServer = Host.backend();
        RecordingWebView.URLS.clear();
    }

    private static WebView webView(HtmlViewActivity activity) {
        return (WebView) activity.findViewById(R.id.web_view);
    }

    private static void finishPage(HtmlViewActivity activity) {
        // Reporting the template as finished is what makes the activity inject its HTML and image
        // fix.
        shadowOf(webView(activity)).getWebViewClient().onPageFinished(webView(activity), TEMPLATE);
    }

    private static String loadData(String html) {
        // Mirrors the activity's escaping: each double quote becomes \" so the HTML fits inside
        // the double-quoted script string; for example, <p class="a"> becomes <p class=\"a\">.
        return "javascript:loadData(\"" + html.replace("\"", "\\\"") + "\")";
    }

    @Test
    public void articleFromServerGoesIntoTemplate() {
        HtmlViewActivity page = Host.launch(HtmlViewActivity.class,
                HtmlViewActivity.newIntentWithHtmlData(mApp, "资讯", UrlConstants.QUERY_LAW_INFO + "?news.id=601"));
        assertEquals("资讯", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(TEMPLATE, shadowOf(webView(page)).getLastLoadedUrl());
        finishPage(page);
        // The server content arrives asynchronously, so the test waits for the last expected load,
        // fixImageUrl, before reading the entry at index 1.
        Host.waitUntil(() -> RecordingWebView.URLS.contains(FIX_IMAGES));
        // Index 0 is the template and index 1 is the loadData call built from news 601's body as
        // the server holds it.
        assertEquals(loadData(mServer.state().news("601").body), RecordingWebView.URLS.get(1));
    }

    @Test
    public void messageGoesIntoTemplateAndLinkIsLoaded() {
        HtmlViewActivity message = Host.launch(HtmlViewActivity.class,
                HtmlViewActivity.newIntent(mApp, "消息", "<p class=\"a\">材料已通过</p>"));
        assertEquals(TEMPLATE, shadowOf(webView(message)).getLastLoadedUrl());
        finishPage(message);
        assertEquals(loadData("<p class=\"a\">材料已通过</p>"), RecordingWebView.URLS.get(1));
        // Inline HTML needs no request, so the order is fixed: template, then data, then image
        // fix.
        assertEquals(FIX_IMAGES, RecordingWebView.URLS.get(2));

        String url = "http://www.backend.example/progress?no=1";
        HtmlViewActivity link = Host.launch(HtmlViewActivity.class, HtmlViewActivity.newIntentWithHtmlPage(mApp, "证书查验", url));
        // A page link bypasses the template and is loaded exactly as given.
        assertEquals(url, shadowOf(webView(link)).getLastLoadedUrl());
    }

    @Test
    public void pageSubmitsBookInAndOpensUserCentre() {
        // Submitting needs a logged-in user; the userId "1" in the record below comes from this
        // login.
        Host.loginAsCommoner();
        HtmlViewActivity page = Host.launch(HtmlViewActivity.class, HtmlViewActivity.newIntent(mApp, "表格", "<form></form>"));
        // The bridge is registered under the name "JsInterface"; calling it from Java stands in
        // for the page's own script.
        JsInterface js = (JsInterface) shadowOf(webView(page)).getJavascriptInterface("JsInterface");
        // The field data is URL-encoded and stored without decoding, as the contains check below
        // shows.
        js.submitBookIn("11", "shenqingbiao", "sqr=%E7%8E%8B%E4%BA%94&zl=%E5%9F%8E%E4%B8%9C");
        Host.waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        State.Record record = mServer.state().records.get(mServer.state().records.size() - 1);
        // The saved record has userId 1 and vid 11, and its biaogeData begins with the table name
        // followed by the ":::" separator.
        assertEquals("1 11 shenqingbiao:::", record.userId + " " + record.vid + " " + record.biaogeData.substring(0, 15));
        assertTrue(record.biaogeData.contains("sqr=%E7%8E%8B%E4%BA%94"));
        MainActivity main = Host.next(page);
        TextView bookInNum = (TextView) main.findViewById(R.id.book_in_num);
        // The new record lifts the user centre's book-in count to 5份, where the other tests see 4份
        // for this account.
        Host.waitUntil(() -> "5份".equals(bookInNum.getText().toString()));
    }
}
