/*
 * Posts each toast to a Handler on the main looper, so it shows there even when called from a
 * worker thread. The one-argument form uses the application context from MyApplication.
 */
package com.zenvevia.yzd.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zenvevia.yzd.MyApplication;

/**
 * 可在任意线程调用，Toast总在主线程显示
 */
public class ToastHelper {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void show(String message) {
        show(MyApplication.getContext(), message);
    }

    public static void show(final Context context, final String message) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
