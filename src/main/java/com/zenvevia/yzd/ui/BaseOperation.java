/*
 * Runs an OkHttp request and hands its outcome back through mFetchDataFromServerHandler, on the
 * thread that created this object. Each request obtains one Message whose what is the caller's
 * request code. The OkHttp callback sets arg1 to a tag for result, server failure or network
 * exception, stores the text in a Bundle, and sends the Message. handleMessage then uses arg1 to
 * pick the matching abstract method, which BaseActivity and BaseFragment implement by forwarding
 * to their own.
 */
package com.zenvevia.yzd.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonObject;
import com.zenvevia.yzd.constants.BusConstants;
import com.zenvevia.yzd.utils.LogHelper;
import com.zenvevia.yzd.utils.RequestHelper;
import com.zenvevia.yzd.utils.ResponseHelper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class BaseOperation {
    /**
     * Bundle key for the text passed to the result and failure callbacks; the exception callback
     * receives only the request code.
     */
    private static final String SIMPLE_FETCH_DATA_RESULT = "dataResult";
    /**
     * These tags travel in Message.arg1 because what already holds the request code; a message
     * with any other arg1 is ignored.
     */
    private static final int SIMPLE_FETCH_DATA_TAG = 3;
    private static final int SIMPLE_FETCH_DATA_FAIL_TAG = 4;
    private static final int SIMPLE_FETCH_DATA_EXCEPTION_TAG = 5;
    /**
     * 从后台请求数据的callback
     */
    private Handler mFetchDataFromServerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == SIMPLE_FETCH_DATA_TAG) {
                onSimpleFetchDataResult(msg.what, msg.getData().getString(SIMPLE_FETCH_DATA_RESULT));
            } else if (msg.arg1 == SIMPLE_FETCH_DATA_FAIL_TAG) {
                onSimpleFetchDataFail(msg.what, msg.getData().getString(SIMPLE_FETCH_DATA_RESULT));

            } else if (msg.arg1 == SIMPLE_FETCH_DATA_EXCEPTION_TAG) {
                onSimpleFetchDataException(msg.what);
            }
        }
    };

    protected abstract void onSimpleFetchDataResult(int what, String dataResult);

    protected abstract void onSimpleFetchDataFail(int what, String message);

    protected abstract void onSimpleFetchDataException(int what);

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
    protected final void simpleFetchDataFromServer(final int requestCode, String url, Map<String, Object> parameterMap) {
        // The message is obtained first and captured by the callback; OkHttp calls either
        // onFailure or onResponse, so it is sent once per request.
        final Message message = mFetchDataFromServerHandler.obtainMessage(requestCode);
        RequestHelper.request(url, parameterMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.d(e);
                message.arg1 = SIMPLE_FETCH_DATA_EXCEPTION_TAG;
                mFetchDataFromServerHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Bundle bundle = new Bundle();
                String responseMsg = null;

                ResponseHelper responseHelper = new ResponseHelper(response);
                // A failure reported by the server, as ResponseHelper judges it, goes to
                // onSimpleFetchDataFail with the server message, not to the exception path.
                if (responseHelper.isFailure()) {
                    message.arg1 = SIMPLE_FETCH_DATA_FAIL_TAG;
                    responseMsg = responseHelper.message();

                } else {
                    message.arg1 = SIMPLE_FETCH_DATA_TAG;
                    JsonObject jsonObject = responseHelper.getBodyJson();
                    // Takes the first field present, in the order successMsg, body, mess, user, or
                    // else the whole object. toString produces JSON text, so a string field "ok"
                    // arrives as "\"ok\"" with its quotes, and an object arrives as JSON for the
                    // subclass to parse.
                    if (jsonObject.has("successMsg")) {
                        responseMsg = jsonObject.get("successMsg").toString();
                    } else if (jsonObject.has(BusConstants.RESULT_BODY)) {
                        responseMsg = jsonObject.get(BusConstants.RESULT_BODY).toString();
                    } else if (jsonObject.has("mess")) {
                        responseMsg = jsonObject.get("mess").toString();
                    } else if (jsonObject.has("user")) {
                        responseMsg = jsonObject.get("user").toString();
                    } else {
                        responseMsg = jsonObject.toString();
                    }
                }
                // The bundle is attached for both failure and success, so the result and failure
                // callbacks always find the SIMPLE_FETCH_DATA_RESULT key.
                bundle.putString(SIMPLE_FETCH_DATA_RESULT, responseMsg);
                message.setData(bundle);
                mFetchDataFromServerHandler.sendMessage(message);
            }
        });
    }

    /**
     * Uploads file under the multipart field name "file" and reuses the same tags and handler as
     * simpleFetchDataFromServer; file.exists() and length() are only logged, so the request is
     * made either way.
     */
    protected final void simpleRequest(int requestCode,String url,File file) {

        LogHelper.d("file exists : " + file.exists(), "file size : " + file.length());
        final Message message = mFetchDataFromServerHandler.obtainMessage(requestCode);

        RequestHelper.requestMultipart(url, "file", file, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.d("onFailure");
                LogHelper.d(e);
                message.arg1 = SIMPLE_FETCH_DATA_EXCEPTION_TAG;
                mFetchDataFromServerHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Bundle bundle = new Bundle();
                String responseMsg = null;
                ResponseHelper responseHelper = new ResponseHelper(response);
                if (responseHelper.isFailure()) {
                    message.arg1 = SIMPLE_FETCH_DATA_FAIL_TAG;
                    responseMsg = responseHelper.message();
                } else {
                    // On success this also passes responseHelper.message() instead of the body
                    // fields, so onSimpleFetchDataResult receives message text here.
                    message.arg1 = SIMPLE_FETCH_DATA_TAG;
                    //TODO,客户端和后台接口 表单和返回的不一致
                    responseMsg = responseHelper.message();
                }
                bundle.putString(SIMPLE_FETCH_DATA_RESULT, responseMsg);
                message.setData(bundle);
                mFetchDataFromServerHandler.sendMessage(message);
            }
        });
    }
}
