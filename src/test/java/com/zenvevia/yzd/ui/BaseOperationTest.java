/*
 * Runs BaseOperation's fetch against a local office backend and records which of its three
 * callbacks fires, as the request code followed by the payload. Each fetch clears the record,
 * starts the request and waits until a callback has fired, and only the first entry is compared.
 * Successful answers hand over part of the response as raw JSON text, a refused login hands over
 * the server's message, and stopping the server leads to the exception callback.
 */
package com.zenvevia.yzd.ui;

import android.graphics.Bitmap;

import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.constants.UrlConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.OfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What a screen is handed from each kind of server answer. */
@RunWith(RobolectricTestRunner.class)
public class BaseOperationTest {
    /**
     * The callbacks and the fetch helper share this list; it is cleared before each request so
     * that an entry from an earlier request is never read.
     */
    private final List<String> mHanded = new ArrayList<>();
    private OfficeServer mServer;
    private BaseOperation mOperation;

    @Before
    public void setUp() {
        mServer = Host.backend();
        mOperation = new BaseOperation() {
            @Override
            protected void onSimpleFetchDataResult(int what, String dataResult) {
                mHanded.add(what + " " + dataResult);
            }

            @Override
            protected void onSimpleFetchDataFail(int what, String message) {
                mHanded.add(what + " fail " + message);
            }

            @Override
            protected void onSimpleFetchDataException(int what) {
                mHanded.add(what + " exception");
            }
        };
    }

    private String fetch(int what, String url, Map<String, Object> params) {
        mHanded.clear();
        mOperation.simpleFetchDataFromServer(what, url, params);
        Host.waitUntil(() -> !mHanded.isEmpty());
        return mHanded.get(0);
    }

    @Test
    public void screenIsHandedTheAnswersPartOrItsMessage() throws Exception {
        assertTrue(fetch(1, UrlConstants.QUERY_LAWS, null).startsWith("1 [{\"id\":\"601\""));
        assertTrue(fetch(2, UrlConstants.BOOK_IN_CATEGORY, null).startsWith("2 [{\"name\":\"抵押登记\""));
        // A string payload is handed over still inside its JSON quotes.
        assertEquals("3 \"验证码已发送\"", fetch(3, UrlConstants.QUERY_SMS_CODE + "?v=13800000009", null));
        Map<String, Object> login = new HashMap<>();
        login.put("user.email_phone", "13800000001");
        login.put("user.u_pwd", "123456");
        assertTrue(fetch(4, UrlConstants.LOGIN, login).startsWith("4 {\"user_id\":\"1\""));
        login.put("user.u_pwd", "wrong1");
        assertEquals("5 fail 用户名或密码错误", fetch(5, UrlConstants.LOGIN, login));

        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        mHanded.clear();
        // A file upload goes through simpleRequest, and the callback receives the path under which
        // the backend stored the file.
        mOperation.simpleRequest(6, UrlConstants.UPLOAD_IMAGE, png);
        Host.waitUntil(() -> !mHanded.isEmpty());
        assertEquals("6 /upload/f1000.png", mHanded.get(0));

        // With the server stopped the request cannot connect, so the exception callback fires
        // rather than the fail one.
        mServer.stop();
        assertEquals("7 exception", fetch(7, UrlConstants.QUERY_LAWS, null));
    }
}
