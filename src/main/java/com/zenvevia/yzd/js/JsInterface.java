/*
 * Exposes methods to JavaScript in a WebView page: one injects a Back key press, and one sends a
 * page's encoded fields to the book-in save endpoint. submitBookIn parses the query-style string
 * into a map and posts it through RequestHelper. The OkHttp callback then opens the login screen,
 * shows the server message, or opens MainActivity. The held Context is used for toasts and, when
 * it is an Activity, for starting those screens.
 */
package com.zenvevia.yzd.js;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.zenvevia.yzd.constants.UrlConstants;
import com.zenvevia.yzd.ui.MainActivity;
import com.zenvevia.yzd.ui.user.LoginActivity;
import com.zenvevia.yzd.utils.CheckUtils;
import com.zenvevia.yzd.utils.LogHelper;
import com.zenvevia.yzd.utils.RequestHelper;
import com.zenvevia.yzd.utils.ResponseHelper;
import com.zenvevia.yzd.utils.ToastHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class JsInterface {

    /**
     * Used for toasts; screens are started only when this Context is an Activity, and in any other
     * case those branches do nothing.
     */
    private Context mContext;

    public JsInterface(Context context) {
        mContext = context;
    }

    @JavascriptInterface
    public void back() {
        // The key is injected from a separate thread because Instrumentation's synchronous send
        // methods refuse to run on the main thread.
        new Thread() {
            @Override
            public void run() {
                new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
            }
        }.start();

    }


    @JavascriptInterface
    public void submitBookIn(String yuyueType, String param, String bookInfoJson) {


        // bookInfoJson is the string split into pairs and param serves as the key prefix; for
        // example, param "info" with "a=1&b=x%20y" gives {info.a=1, info.b=x y}. "type" is added
        // afterwards, without a prefix.
        Map<String, Object> newParams = parseUrlParameter(param, bookInfoJson);
        newParams.put("type", yuyueType);
        LogHelper.d("parseUrlParameter : result=" + new Gson().toJson(newParams));


        RequestHelper.request(UrlConstants.BOOK_IN_SAVE, newParams, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.d(e);
                ToastHelper.show(mContext, "网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseHelper responseHelper = new ResponseHelper(response);
                if (responseHelper.isFailure()) {
                    // A "no_login" failure sends the user to the login screen and hands
                    // LoginActivity MainActivity as its target class; any other failure shows the
                    // server message as a toast.
                    if ("no_login".equals(responseHelper.message()) && mContext instanceof Activity) {
                        Activity activity = (Activity) mContext;
                        activity.startActivity(LoginActivity.newIntent(activity, MainActivity.class));
                    } else {

                        ToastHelper.show(mContext, responseHelper.message());
                    }
                } else {
                    LogHelper.d("submitBookIn response success !");
                    if (mContext instanceof Activity) {
                        Activity activity = (Activity) mContext;
                        activity.startActivity(MainActivity.newIntent(activity, 4));
                    }
                    //TODO 预约成功后 返回头部

                }
            }
        });

    }

    //TODO 是否支持两层以上的嵌套
    private Map<String, Object> parseUrlParameter(String prefix, String param) {
        // Input that CheckUtils judges empty returns an empty map, so submitBookIn still sends
        // "type".
        if (CheckUtils.isEmpty(param)) {
            return new HashMap<>();
        }
        if (CheckUtils.isNotEmpty(prefix) && !prefix.endsWith(".")) {
            prefix = prefix+ ".";
        }
        LogHelper.d("parseUrlParameter : prefix=" + prefix + ", param=" + param);
        Map<String, Object> result = new HashMap<>();
        String[] pairs = param.split("&");
        for (String pair : pairs) {
            // A pair with no "=" splits into one element and is skipped; keys are used as written,
            // and only values are URL-decoded.
            String[] item = pair.split("=");
            if (item.length >= 2) {
                try {
                    // A repeated key overwrites its earlier value in the map.
                    result.put(prefix + item[0], URLDecoder.decode(item[1], "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    LogHelper.d(e);
                }
            }
        }
        return result;
    }
}
