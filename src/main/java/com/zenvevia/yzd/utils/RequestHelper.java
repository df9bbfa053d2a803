/*
 * Sends asynchronous HTTP calls through one shared OkHttp client whose cookie jar hands cookies to
 * a PersistentCookieStore and reads them back, so cookies set by one response go out with later
 * requests to matching URLs. A null parameter map yields a GET, a non-null map a form-encoded
 * POST, and a single file a multipart POST. Every call is enqueued, and its outcome reaches the
 * caller's Callback on an OkHttp worker thread. Parameters and cookie names are logged as they
 * pass.
 */
package com.zenvevia.yzd.utils;

import com.zenvevia.yzd.MyApplication;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestHelper {
    /**
     * The static initializer reads MyApplication.getContext() for the cookie store, so the first
     * use of this class must come after that context is set.
     */
    private static final OkHttpClient OK_HTTP_CLIENT;
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");


    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // OkHttp calls saveFromResponse after a response that sets cookies and loadForRequest
        // before each request; both log only the URL and cookie names, not values.
        builder.cookieJar(new CookieJar() {

            private final PersistentCookieStore cookieStore = new PersistentCookieStore(MyApplication.getContext());

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                LogHelper.d("saveFromResponse");
                print(url, cookies);
                cookieStore.add(url, cookies);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                LogHelper.d("loadForRequest");
                List<Cookie> cookies = cookieStore.get(url);
                print(url, cookies);
                return cookies;
            }
        });

        // The pool keeps up to 5 idle connections for 2 minutes each; reads time out after 5
        // seconds, and failed connections are retried.
        OK_HTTP_CLIENT = builder.connectionPool(new ConnectionPool(5, 2L, TimeUnit.MINUTES))
                .readTimeout(5L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    private static void print(HttpUrl url, List<Cookie> cookies) {
        LogHelper.d("url : " + url.toString() + ", url_host : " + url.host());
        if (CheckUtils.isEmptyList(cookies)) {
            LogHelper.d("cookies empty");
        } else {
            for (Cookie cookie : cookies) {
                LogHelper.d("cookie : " + cookie.name());
            }
        }
    }

    public static void request(String url, Callback callback) {
        OK_HTTP_CLIENT.newCall(getRequest(url)).enqueue(callback);
    }

    /**
     * A null map sends a GET with no body; any non-null map, even an empty one, sends a form POST.
     */
    public static void request(String url, Map<String, Object> parameterMap, Callback callback) {
        LogHelper.d("request : " + url);
        if (parameterMap == null) {
            request(url, callback);
        } else {
            OK_HTTP_CLIENT.newCall(getRequest(url, parameterMap)).enqueue(callback);
        }
    }

    /**
     * The file goes into a one-entry map so it shares the multipart builder; its part is typed
     * image/png whatever the file holds.
     */
    public static void requestMultipart(String url, String paramName, File file, Callback callback) {
        LogHelper.d("request : " + url);
        Map<String, Object> parameterMap = new HashMap<String, Object>(1);
        parameterMap.put(paramName, file);
        OK_HTTP_CLIENT.newCall(getRequestMultipart(url, parameterMap)).enqueue(callback);
    }


    private static Request getRequest(String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        return request;
    }

    private static Request getRequest(String url, Map<String, Object> parameterMap) {
        Request request = new Request.Builder()
                .url(url)
                .post(form(parameterMap))
                .build();
        return request;
    }

    private static Request getRequestMultipart(String url, Map<String, Object> parameterMap) {
        Request request = new Request.Builder()
                .url(url)
                .post(multipart(parameterMap))
                .build();
        return request;
    }

    /**
     * Each value is sent as its toString(), so a null value throws NullPointerException before any
     * request is made.
     */
    private static FormBody form(Map<String, Object> parameterMap) {
        FormBody.Builder builder = new FormBody.Builder();
        Set<Map.Entry<String, Object>> entrySet = parameterMap.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            builder.add(entry.getKey(), entry.getValue().toString());
            LogHelper.d("parameterMap : ", entry.getKey(), "=", entry.getValue().toString());
        }
        return builder.build();
    }

    /**
     * File values become file parts named by the file's name and typed image/png; every other
     * value becomes a plain text field via toString().
     */
    private static MultipartBody multipart(Map<String, Object> parameterMap) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Set<Map.Entry<String, Object>> entrySet = parameterMap.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            if (entry.getValue() instanceof File) {
                File file = (File) entry.getValue();
                builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
                LogHelper.d("parameterMap : ", entry.getKey(), "=", file.getPath());
            } else {
                builder.addFormDataPart(entry.getKey(), entry.getValue().toString());
                LogHelper.d("parameterMap : ", entry.getKey(), "=", entry.getValue().toString());
            }

        }
        return builder.build();
    }

}
