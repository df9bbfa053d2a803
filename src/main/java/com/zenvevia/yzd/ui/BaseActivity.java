/*
 * Base screen class that gives subclasses a portrait lock, a toolbar title with an up arrow,
 * dialogs, and a callback style of fetching server data. Dialog requests are posted as messages to
 * mBaseHandler, which is bound to the thread that creates the activity, so other threads can
 * request a dialog and it is still shown there. Fetches go through mBaseOperation, whose handler
 * returns each outcome to onSimpleFetchDataResult, onSimpleFetchDataFail or
 * onSimpleFetchDataException with the caller's request code. A subclass that fetches data must
 * override onSimpleFetchDataResult, since the default throws.
 */
package com.zenvevia.yzd.ui;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvevia.yzd.R;
import com.zenvevia.yzd.utils.LogHelper;
import com.zenvevia.yzd.utils.ToastHelper;

import java.io.File;
import java.util.Map;

/**
 * 请遵循{@link BaseFragment}的使用方式实现更多的功能
 * 1.  通过继承重写{@link #onSimpleFetchDataResult(int, String)} 实现{@link #simpleFetchDataFromServer(int, String)}的拓展
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Request codes for subclasses; a code passes through BaseOperation as Message.what and comes
     * back unchanged in the callbacks, so one screen can tell several requests apart.
     */
    public static final int REQUEST_SUBMIT = 11001;
    public static final int REQUEST_INFO = 11002;
    public static final int REQUEST_LIST = 11003;
    public static final int REQUEST_MODIFY = 11004;
    public static final int REQUEST_UPLOAD_IMAGE = 11005;
    public static final int REQUEST_SUBMIT_02 = 11006;
    /**
     * Bundle keys and message codes shared only by showDialog, showIndicatorDialog and
     * mBaseHandler; every other code falls through to onHandlerMessageCallback, so subclass codes
     * must avoid 1 and 2.
     */
    private static final String DIALOG_TITLE = "dialog_title";
    private static final String DIALOG_EXPIRE = "dialog_expire";
    private static final int MESSAGE_SHOW_DIALOG = 1;
    private static final int MESSAGE_SHOW_INDICATOR_DIALOG = 2;
    /**
     * Forwards each BaseOperation callback to this class's overridable method of the same name, so
     * subclasses only override those methods.
     */
    private BaseOperation mBaseOperation = new BaseOperation() {
        @Override
        protected void onSimpleFetchDataFail(int what, String message) {
            BaseActivity.this.onSimpleFetchDataFail(what, message);
        }

        @Override
        protected void onSimpleFetchDataResult(int what, String dataResult) {
            BaseActivity.this.onSimpleFetchDataResult(what, dataResult);
        }

        @Override
        protected void onSimpleFetchDataException(int what) {
            BaseActivity.this.onSimpleFetchDataException(what);
        }
    };
    /**
     * 通用的消息触发dialog
     */
    protected Handler mBaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_DIALOG:
                    Bundle bundle = msg.getData();
                    String title = bundle.getString(DIALOG_TITLE);
                    int expire = bundle.getInt(DIALOG_EXPIRE);
                    handleShowDialog(title, expire);
                    break;
                case MESSAGE_SHOW_INDICATOR_DIALOG:
                    handlerShowIndicatorDialog(msg.getData().getString(DIALOG_TITLE));
                    break;
                default:
                    onHandlerMessageCallback(msg.what, msg);
            }
        }
    };
    /**
     * The indicator dialog now on screen, or null; while it is non-null, showIndicatorDialog only
     * changes its text.
     */
    private Dialog mIndicatorDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass is locked to portrait here, before its own onCreate code runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean superState;
        int id = item.getItemId();
        switch (id) {
            // The home item is the up arrow that setTopTitle enables; it behaves like the Back
            // key, and the event is reported as handled.
            case android.R.id.home:
                onBackPressed();
                superState = true;
                break;
            default:
                superState = super.onOptionsItemSelected(item);
                break;
        }
        return superState;
    }

    /**
     * 可以提供给子类实现{@link #mBaseHandler}的拓展
     */
    protected void onHandlerMessageCallback(int what, Message message) {

    }

    protected void setTopTitle(String title) {
        // The layout must contain R.id.custom_toolbar with a TextView R.id.title inside; without
        // the toolbar, only a log line is written and no up arrow appears.
        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        if (toolbar == null) {
            LogHelper.d("no toolBar");
        } else {
            TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.title);
            toolbarTitle.setText(title);
            toolbar.setTitle(title);
            // 设置toolbar 覆盖 actionbar,必须在ActionBar getActionBar()之前
            setSupportActionBar(toolbar);
            // 获取ActionBar
            ActionBar actionBar = getSupportActionBar();
            // 不显示toolbar自带的title
            actionBar.setDisplayShowTitleEnabled(false);
            // 打开返回按钮
            actionBar.setDisplayHomeAsUpEnabled(true);

        }
    }

    /**
     * Builds and shows the dialog on the calling thread, unlike showDialog, so call it from the UI
     * thread; no reference is kept, so cancelIndicatorDialog does not close it.
     */
    protected void showDialogProgress(String title) {
        ProgressBar progressBar = new ProgressBar(this);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(title);
        alertBuilder.setView(progressBar);
        alertBuilder.show();
    }

    /**
     * Only posts a message; handleShowDialog builds the dialog later on mBaseHandler's thread.
     * expire is in milliseconds, and 0 or less leaves the dialog open until a button is pressed.
     */
    protected void showDialog(String title, int expire) {
        Message message = mBaseHandler.obtainMessage(MESSAGE_SHOW_DIALOG);
        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_TITLE, title);
        bundle.putInt(DIALOG_EXPIRE, expire);
        message.setData(bundle);
        mBaseHandler.sendMessage(message);
    }

    protected void showDialog(String title) {
        showDialog(title, 0);
    }

    /**
     * Both buttons have a null listener, so either one just closes the dialog;
     * setCancelable(false) stops Back or outside taps from closing it.
     */
    private void handleShowDialog(String title, int expire) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //TODO 国际化
        builder.setTitle(title)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null);
        final Dialog dialog = builder.show();
        // For example, expire 3000 cancels the dialog about three seconds after it appears,
        // whether or not a button was pressed.
        if (expire > 0) {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            dialog.cancel();
                            break;
                        default:
                    }
                }
            };
            handler.sendEmptyMessageDelayed(1, expire);
        }
    }

    private void handlerShowIndicatorDialog(String title) {
        // For example, calling it with "Loading" and then "Saving" shows one dialog whose text
        // changes, not two stacked dialogs.
        if (mIndicatorDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this)
                    .inflate(R.layout.load_indicator, null);
            TextView textView = (TextView) view.findViewById(R.id.indicator_text);
            textView.setText(title);
            builder.setView(view);
            builder.setCancelable(false);
            mIndicatorDialog = builder.show();
        } else {
            TextView textView = (TextView) mIndicatorDialog.findViewById(R.id.indicator_text);
            textView.setText(title);
        }
    }

    protected void showIndicatorDialog(String title) {

        Message message = mBaseHandler.obtainMessage(MESSAGE_SHOW_INDICATOR_DIALOG);

        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_TITLE, title);
        message.setData(bundle);

        mBaseHandler.sendMessage(message);
    }

    /**
     * Runs directly on the calling thread, not through mBaseHandler; clearing the field lets the
     * next showIndicatorDialog build a new dialog.
     */
    protected void cancelIndicatorDialog() {
        if (mIndicatorDialog != null) {
            mIndicatorDialog.cancel();
            mIndicatorDialog = null;
        }

    }

    /**
     * 请求后台结果返回
     * 本方法是在{@link BaseOperation}被调用
     */
    protected void onSimpleFetchDataResult(int requestCode, String data) {
        // A subclass that fetches data but does not override this fails at the first successful
        // reply.
        throw new RuntimeException("must implement onSimpleFetchDataResult when you call simpleFetchDataFromServer");
    }

    /**
     * 请求后台失败
     * 本方法是在{@link BaseOperation}被调用
     */
    protected void onSimpleFetchDataFail(int requestCode, String errorMessage) {
        // showDialog only posts a message, so the indicator is cancelled at once and the error
        // dialog appears after it.
        showDialog(errorMessage);
        cancelIndicatorDialog();

    }

    /**
     * 请求后台失败异常
     * 本方法同样是在{@link BaseOperation}被调用
     */
    protected void onSimpleFetchDataException(int requestCode) {
        //TODO,多语言
        ToastHelper.show("网络错误");
        cancelIndicatorDialog();
    }

    /**
     * 简单的数据请求，不设置参数,具体内容使用{@link #onSimpleFetchDataResult(int, String)}方法
     *
     * @param requestCode 请求标识
     * @param url         请求url
     */
    protected final void simpleFetchDataFromServer(int requestCode, String url) {
        simpleFetchDataFromServer(requestCode, url, null);
    }

    /**
     * 简单的数据请求，具体处理内容使用{@link #onSimpleFetchDataResult(int, String)}方法
     *
     * @param parameterMap 参数Map，可以为null
     * @param requestCode  请求标识
     * @param url          请求url
     */
    protected final void simpleFetchDataFromServer(int requestCode, String url, Map<String, Object> parameterMap) {

        // parameterMap may be null; delivery is asynchronous, so this returns before any callback
        // runs.
        mBaseOperation.simpleFetchDataFromServer(requestCode, url, parameterMap);
    }


    protected final void simpleRequest(int requestCode, String url, File file) {
        // Sends the file as a multipart upload; the success callback receives the server's message
        // text rather than body fields.
        mBaseOperation.simpleRequest(requestCode, url, file);
    }
}
