/*
 * Shows a titled WebView in one of three modes chosen from the launching intent. With an HTML
 * extra, the bundled news_info template is loaded and the HTML is pushed into it through
 * JavaScript. With a URL and loadSwitch left true, the same template is loaded, the URL is fetched
 * through the base class's simple fetch, and the body field of the reply is pushed in. With
 * loadSwitch false, the URL itself is loaded as a page. The first two modes drive mProgressBar
 * with a self-rescheduling message loop on mBaseHandler; the third follows WebChromeClient
 * progress.
 */
package com.zenvevia.yzd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.constants.UrlConstants;
import com.zenvevia.yzd.js.JsInterface;
import com.zenvevia.yzd.utils.CheckUtils;
import com.zenvevia.yzd.utils.LogHelper;

public class HtmlViewActivity extends BaseActivity {
    /**
     * Keys of the intent extras that onCreate reads.
     */
    private static final String TOP_TITLE = "topTitle";
    private static final String HTML = "html";
    private static final String URL = "url";
    private static final String LOAD_SWITCH = "loadSwitch";

    /**
     * Message code of the progress steps handled in onHandlerMessageCallback.
     */
    private static final int SHOW_PROGRESS_BAR = 1001;
    /**
     * Request code passed to simpleFetchDataFromServer and checked in onSimpleFetchDataResult.
     */
    private static final int QUERY_DATA = 5001;

    private String mTopTitle;
    private WebView mWebView;
    private String mHtml;
    private ProgressBar mProgressBar;
    private String mUrl;

    /**
     * Set when an HTML extra is present; that mode takes precedence over mIsLoadData and mUrl.
     */
    private boolean mNoNetRequest = false;
    /**
     * Read from loadSwitch with a default of true; only newIntentWithHtmlPage sets it to false.
     */
    private boolean mIsLoadData = true;

    public static Intent newIntent(Context context, String topTitle, String html) {
        Intent intent = new Intent(context, HtmlViewActivity.class);
        intent.putExtra(TOP_TITLE, topTitle);
        intent.putExtra(HTML, html);
        return intent;
    }

    /**
     * Leaves loadSwitch unset, so the URL is treated as a data source whose JSON reply holds the
     * body, not as a page to display.
     */
    public static Intent newIntentWithHtmlData(Context context, String topTitle, String url) {
        Intent intent = new Intent(context, HtmlViewActivity.class);
        intent.putExtra(TOP_TITLE, topTitle);
        intent.putExtra(URL, url);
        return intent;
    }

    /**
     * With loadSwitch false, onCreate loads the URL directly as a page.
     */
    public static Intent newIntentWithHtmlPage(Context context, String topTitle, String url) {
        Intent intent = new Intent(context, HtmlViewActivity.class);
        intent.putExtra(TOP_TITLE, topTitle);
        intent.putExtra(URL, url);
        intent.putExtra(LOAD_SWITCH, false);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_view);
        mHtml = getIntent().getStringExtra(HTML);

        if (CheckUtils.isNotEmpty(mHtml)) {
            mNoNetRequest = true;
        }
        mIsLoadData = getIntent().getBooleanExtra(LOAD_SWITCH, true);

        mTopTitle = getIntent().getStringExtra(TOP_TITLE);
        mUrl = getIntent().getStringExtra(URL);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mProgressBar.setMax(100);

        setTopTitle(mTopTitle);

        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A JsInterface bound to this activity is exposed to page script under the name
        // JsInterface in every mode, including pages loaded from mUrl.
        mWebView.addJavascriptInterface(new JsInterface(this), "JsInterface");
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT) ;
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // setDisplayZoomControls exists from API 11, so it is called only above 10; built-in zoom
        // stays enabled while the on-screen zoom buttons are hidden.
        if(Build.VERSION.SDK_INT>10){
            mWebView.getSettings().setDisplayZoomControls(false);
        }

        if (mNoNetRequest) {
            mWebView.setWebChromeClient(new WebChromeClient());
            mWebView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    // This runs after the template finishes loading, so the page script is present
                    // when loadData receives the HTML as an escaped string literal and fixImageUrl
                    // receives ROOT_IMAGES.
                    mWebView.loadUrl("javascript:loadData(" + toJsString(mHtml) + ")");
                    mWebView.loadUrl("javascript:fixImageUrl('" + UrlConstants.ROOT_IMAGES + "')");
                }
            });
            mWebView.loadUrl("file:///android_asset/html_template/news_info.html");
        } else {
            if (mIsLoadData) {
                mWebView.setWebChromeClient(new WebChromeClient());
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // The fetch starts only after the template has loaded, so the reply has a
                        // page to be injected into.
                        simpleFetchDataFromServer(QUERY_DATA, mUrl);
                    }
                });
                mWebView.loadUrl("file:///android_asset/html_template/news_info.html");
                // Starts the simulated progress while the template and data load;
                // cancelSimpleProgress finishes it.
                showSimpleProgress();
            } else {
                mWebView.setWebViewClient(new WebViewClient());
                mWebView.loadUrl(mUrl);
                // In this mode the bar follows the real page load and is hidden once the progress
                // reaches 100.
                mWebView.setWebChromeClient(new WebChromeClient(){
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        if (newProgress == 100) {
                            mProgressBar.setVisibility(View.GONE);
                        }
                        else {
                            mProgressBar.setProgress(newProgress);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onSimpleFetchDataResult(int requestCode, String data) {
        // The reply must be a JSON object with a string body field. Anything else is logged and
        // the progress bar is finished, leaving the template empty.
        if (requestCode == QUERY_DATA) {
            String htmlData;
            try {
                JsonObject body = new JsonParser().parse(data).getAsJsonObject();
                htmlData = body.getAsJsonPrimitive("body").getAsString();
            } catch (Exception e) {
                LogHelper.d(e);
                cancelSimpleProgress();
                return;
            }
            mWebView.loadUrl("javascript:loadData(" + toJsString(htmlData) + ")");
            mWebView.loadUrl("javascript:fixImageUrl('" + UrlConstants.ROOT_IMAGES + "')");
            cancelSimpleProgress();
        }
    }

    private static String toJsString(String value) {
        // Gson writes the value as a quoted JSON string with quotes, backslashes and control
        // characters escaped, which is also a valid JavaScript string literal; He said "hi"
        // becomes "He said \"hi\"". This lets any HTML text pass through loadUrl inside
        // loadData(...).
        return new JsonPrimitive(value).toString();
    }

    /**
     * Show progress bar to user waiting for return data from server.
     */
    private void showSimpleProgress() {
        // Each call schedules the next step, which comes back through onHandlerMessageCallback.
        // Progress grows by 2 every 2 ms up to 72, then by 1 every 50 ms up to 86, where no
        // message is sent and the bar waits. From 0 that is 36 fast steps and 14 slow ones, about
        // 0.7 s at the slow rate.
        int progress = mProgressBar.getProgress();
        Message message = mBaseHandler.obtainMessage(SHOW_PROGRESS_BAR);

        if (progress <= 70) {
            message.arg1 = progress + 2;
            mBaseHandler.sendMessageDelayed(message, 2l);
        } else if (progress <= 85) {
            message.arg1 = progress + 1;
            mBaseHandler.sendMessageDelayed(message, 50l);
        }
    }

    /**
     * Stop show progress bar.
     */
    private void cancelSimpleProgress() {
        // Every pending message of mBaseHandler is cleared first, so no queued growth step can
        // interrupt the finishing run.
        mBaseHandler.removeCallbacksAndMessages(null);
        int progress = mProgressBar.getProgress();
        // Finishing steps add 3 every 5 ms until the bar reads 100, then hide it. From 86 the bar
        // goes 89, 92, 95, 98 and 101; ProgressBar clamps 101 to its max of 100, so the next call
        // hides the bar.
        if (progress >= 100) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            progress += 3;
            Message msg = mBaseHandler.obtainMessage(SHOW_PROGRESS_BAR);
            msg.arg1 = progress;
            // arg2 = -1 marks a finishing step. Messages from showSimpleProgress keep the arg2 of
            // 0 that obtainMessage gives, so onHandlerMessageCallback continues the growth loop for
            // them.
            msg.arg2 = -1;
            mBaseHandler.sendMessageDelayed(msg, 5l);
        }
    }

    @Override
    protected void onHandlerMessageCallback(int what, Message message) {
        // arg1 is the value to show; arg2 decides whether to keep growing or keep finishing.
        if (SHOW_PROGRESS_BAR == what) {
            mProgressBar.setProgress(message.arg1);
            if (message.arg2 < 0) {
                cancelSimpleProgress();
            } else {
                showSimpleProgress();
            }
        }
    }
}
