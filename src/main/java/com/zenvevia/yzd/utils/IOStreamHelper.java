/*
 * Reads a whole asset as UTF-8 text in 1024-char chunks, closing both streams through
 * try-with-resources. Returns null, after logging, when the asset cannot be opened or read.
 */
package com.zenvevia.yzd.utils;

import com.zenvevia.yzd.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IOStreamHelper {

    public static String readAllFromAssets(String name) {
        try (InputStream is = MyApplication.getContext().getAssets().open(name);
             InputStreamReader ir = new InputStreamReader(is, "utf-8")) {
            char[] buf = new char[1024];
            int len;
            StringBuilder s = new StringBuilder();
            while ((len = ir.read(buf)) >= 0) {
                s.append(new String(buf, 0, len));
            }

            return s.toString();
        } catch (IOException e) {
            LogHelper.d(e);
            return null;
        }
    }
}
