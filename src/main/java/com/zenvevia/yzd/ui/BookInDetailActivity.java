/*
 * Hosts a WebView form page and returns the data entered on it to the caller. newIntent packs the
 * ywid, page path and type, plus biaogeData and djId when they are present, into extras. onCreate
 * turns these extras into query parameters of the page URL, and after each page load it injects a
 * script read from assets. The Save button calls the page's fetchData(), and the page is expected
 * to answer by calling storage() on the object registered as "BookInDetailActivity". storage()
 * puts the data and the type on the result intent, sets result code 1004, and posts a message to
 * mHandler, which closes the activity through onBackPressed.
 */
package com.zenvevia.yzd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zenvevia.common.utils.EventRegisterHelper;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.constants.UrlConstants;
import com.zenvevia.yzd.utils.CheckUtils;
import com.zenvevia.yzd.utils.IOStreamHelper;
import com.zenvevia.yzd.utils.LogHelper;
import com.zenvevia.yzd.utils.ToastHelper;

public class BookInDetailActivity extends AppCompatActivity{

    private WebView mWebView;
    private Button mCancelButton;
    private Button mSaveButton;
    private String mYwid;
    private String mType;

    /**
     * The caller reads TABLE_DATA and TYPE from the result intent when the result code equals
     * RESULT_CODE_TABLE_DATA.
     */
    public static final String TYPE = "type";
    public static final String TABLE_DATA = "tableData";
    public static final int RESULT_CODE_TABLE_DATA = 1004;
    private static final int REQUEST_GO_BACK = 1005;
    private static final String YWID = "ywid";
    private static final String HTML_KEY = "html";

    private static final String DJ_ID = "djId";
    private static final String BIAOGE_DATA = "biaogeData";

    /**
     * The handler is created while the activity is constructed, so it is bound to that thread's
     * looper. It lets the JavaScript bridge callback, which WebView runs off the UI thread, close
     * the activity back on the handler's thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == REQUEST_GO_BACK){
                onBackPressed();
            }else{
                super.handleMessage(msg);
            }
        }
    };


    /**
     * biaogeData and djId are stored only when non-empty. onCreate then reads them as null and
     * turns null into an empty string, so an omitted value still produces an empty query
     * parameter.
     */
    public static Intent newIntent(Context context, String ywid, String type, String jumpPath, String biaogeData, String djId){
        Intent intent = new Intent(context, BookInDetailActivity.class);
        intent.putExtra(YWID, ywid);
        intent.putExtra(HTML_KEY, jumpPath);
        intent.putExtra(TYPE, type);

        if(CheckUtils.isNotEmpty(biaogeData)){
            intent.putExtra(BIAOGE_DATA, biaogeData);
        }

        if(CheckUtils.isNotEmpty(djId)){
            intent.putExtra(DJ_ID, djId);
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_in_detail);

        mYwid = getIntent().getStringExtra(YWID);
        mType = getIntent().getStringExtra(TYPE);
        String jumpPath = getIntent().getStringExtra(HTML_KEY);
        String biaogeData = getIntent().getStringExtra(BIAOGE_DATA);
        if(biaogeData == null){
            biaogeData = "";
        }

        String djId = getIntent().getStringExtra(DJ_ID);
        if(djId == null){
            djId = "";
        }

        mWebView = (WebView) findViewById(R.id.book_in_container);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Values are appended as they are. For example, ywid "A1", jumpPath "p", no biaogeData and
        // no djId give the page URL followed by ?ywid=A1&jumppath=p&biaogeData=&id= .
        mWebView.loadUrl(UrlConstants.BOOK_IN_BIAOGE_PAGE + "?ywid="+mYwid+"&jumppath="+jumpPath+"&biaogeData="+biaogeData+"&id="+djId);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The loading indicator is hidden on every page finish, whether or not the script
                // below exists.
                findViewById(R.id.load_indicator).setVisibility(View.GONE);

                // The asset script is injected through a javascript: URL after each finished page.
                // If the asset reads as empty, nothing is injected.
                String jsData = IOStreamHelper.readAllFromAssets("js/dj_biaoge_data_handler.js");
                if(CheckUtils.isNotEmpty(jsData)){
                    mWebView.loadUrl("javascript:"+jsData);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogHelper.d("onReceivedError");
            }
        });

        // Console output goes to the debug log and JavaScript alerts become toasts. Returning true
        // marks both as handled, so the WebView shows no dialog of its own.
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogHelper.d(consoleMessage.message());
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                ToastHelper.show(message);
                return true;
            }
        });

        mWebView.addJavascriptInterface(new Object(){
            // hasCall makes storage act only on its first call, so a repeated fetchData round
            // cannot set the result again or queue a second close.
            private boolean hasCall = false;
            @JavascriptInterface
            public void storage(String data){
                if(!hasCall){
                    hasCall = true;

                    // The launching intent is reused as the result intent, so its original extras,
                    // such as ywid and html, travel back together with TABLE_DATA and TYPE.
                    Intent intent = getIntent();
                    intent.putExtra(TABLE_DATA, data);
                    intent.putExtra(TYPE, mType);
                    setResult(RESULT_CODE_TABLE_DATA, intent);

                    Message message = mHandler.obtainMessage(REQUEST_GO_BACK);
                    mHandler.sendMessage(message);
                }
            }
        }, "BookInDetailActivity");

        initView();
    }

    private void initView(){
        mCancelButton = (Button) findViewById(R.id.cancel);
        mSaveButton = (Button) findViewById(R.id.save);

        EventRegisterHelper.with(mCancelButton).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        EventRegisterHelper.with(mSaveButton).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is driven by the page: fetchData() is expected to call back into
                // storage() with the table data, and until then the activity stays open.
                mWebView.loadUrl("javascript:fetchData()");
            }
        });
    }
}
