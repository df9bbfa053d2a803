/*
 * Wraps an OkHttp Response, reading its body once in the constructor and keeping it as a
 * JsonObject for status and message checks. A body that is not a JSON object leaves the cached
 * JSON null; later checks then land in their catch blocks and report failure or no message.
 */
package com.zenvevia.yzd.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class ResponseHelper {
    private JsonObject mBodyJson;

    private Response mResponse;

    public ResponseHelper(Response response) {
        this.mResponse = response;
        ResponseBody body = response.body();
        try {
            String str = body.string();
            LogHelper.d("response body=" + str);
            mBodyJson = parse(str);
        } catch (IOException e) {
            LogHelper.d(e);
        }
    }

    /**
     * True only for an HTTP 2xx response whose JSON has a true status, or has no status but has
     * successMsg. status is checked first, so {"status":false,"successMsg":"x"} is a failure; a
     * non-primitive status throws and is logged as false.
     */
    public boolean isSuccess() {
        boolean isSuccess = false;
        if (mResponse.isSuccessful()) {
            try {
                if (mBodyJson.has("status")) {
                    isSuccess = mBodyJson.getAsJsonPrimitive("status").getAsBoolean();
                }else if(mBodyJson.has("successMsg")){
                    isSuccess=true;
                }
            } catch (Exception e) {
                LogHelper.d(e);
            }
        }
        return isSuccess;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * mess wins over successMsg; a missing key, a non-primitive value or a null body gives null.
     */
    public String message() {
        String message = null;
        try {
            if (mBodyJson.has("mess")) {
                message = mBodyJson.getAsJsonPrimitive("mess").getAsString();
            }else if(mBodyJson.has("successMsg")){
                message=mBodyJson.getAsJsonPrimitive("successMsg").getAsString();
            }
        } catch (Exception e) {
            LogHelper.d(e);
        }
        return message;
    }

    /**
     * Falls back to defValue whenever CheckUtils.isEmpty accepts the message, including when it is
     * null.
     */
    public String message(String defValue){
        String message = message();
        if(CheckUtils.isEmpty(message)){
            message=defValue;
        }
        return message;
    }

    public JsonObject getBodyJson() {
        return mBodyJson;
    }

    private JsonObject parse(String bodyStr) {
        JsonObject json = null;
        try {
            json = new JsonParser().parse(bodyStr).getAsJsonObject();
        } catch (Exception e) {
        }
        return json;
    }

}
