/*
 * Checks how ResponseHelper judges a wrapped OkHttp Response: success needs HTTP 200 and a JSON
 * body with status true or a successMsg, and message() takes mess first, then a string successMsg,
 * then the given default.
 */
package com.zenvevia.yzd.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** When an answer counts as success, and which message it carries. */
@RunWith(RobolectricTestRunner.class)
public class ResponseHelperTest {

    /**
     * Wraps a real Response with the given code and JSON body; the request, protocol and "-"
     * message are there only because the builder needs them.
     */
    private static ResponseHelper answer(int code, String body) {
        return new ResponseHelper(new Response.Builder()
                .request(new Request.Builder().url("http://www.backend.example/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("-")
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build());
    }

    @Test
    public void successNeedsHttpOkAndStatusTrueOrSuccessMsg() {
        assertTrue(answer(200, "{\"status\":true}").isSuccess());
        assertTrue(answer(200, "{\"successMsg\":[1]}").isSuccess());
        // An explicit false status wins over a present successMsg.
        assertFalse(answer(200, "{\"status\":false,\"successMsg\":\"x\"}").isSuccess());
        // A body with only mess, and neither status nor successMsg, is not success.
        assertTrue(answer(200, "{\"mess\":\"x\"}").isFailure());
        assertTrue(answer(500, "{\"status\":true}").isFailure());
        // A body that is not JSON counts as failure.
        assertTrue(answer(200, "<html></html>").isFailure());
    }

    @Test
    public void messagePrefersMessThenSuccessMsgThenDefault() {
        assertEquals("错误", answer(200, "{\"status\":false,\"mess\":\"错误\",\"successMsg\":\"好\"}").message());
        assertEquals("好", answer(200, "{\"successMsg\":\"好\"}").message());
        // A successMsg that is not a string gives no message.
        assertNull(answer(200, "{\"successMsg\":[1]}").message());
        // An empty mess with no successMsg falls through to the default.
        assertEquals("默认", answer(200, "{\"status\":true,\"mess\":\"\"}").message("默认"));
        assertEquals("默认", answer(404, "not json").message("默认"));
    }
}
