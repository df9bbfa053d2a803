/*
 * Gson helpers that parse text into objects or arrays and read typed members without throwing for
 * missing or mistyped keys. Parsing falls back to an empty container on any failure, and getters
 * return null, 0 or the caller's default when a member is absent or is another JSON kind. The
 * private kind checks gate every getter, so only getAsInt on a non-numeric primitive can still
 * throw from a getter.
 */
package com.zenvevia.yzd.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class JsonHelper {

    /**
     * Malformed text or a root that is not an object is logged and yields a new empty JsonObject,
     * so this method never returns null.
     */
    public static JsonObject parseJsonObject(String data) {
        JsonParser parser = new JsonParser();
        JsonObject obj;
        try {
            obj = parser.parse(data).getAsJsonObject();
        } catch (Exception e) {
            LogHelper.d(e);
            obj = new JsonObject();
        }
        return obj;
    }

    public static JsonArray parseJsonArray(String data) {
        JsonParser parser = new JsonParser();
        JsonArray array;
        try {
            array = parser.parse(data).getAsJsonArray();
        } catch (Exception e) {
            LogHelper.d(e);
            array = new JsonArray();
        }

        return array;
    }

    public static String getString(JsonObject obj, String name) {
        String value = null;
        if (obj != null) {
            JsonElement elem = obj.get(name);
            if (isValidJsonPrimitive(elem)) {
                value = elem.getAsString();
            }
        }
        return value;
    }

    /**
     * defVal is returned untouched when obj is null or the member is missing or not a primitive.
     */
    public static String getString(JsonObject obj, String name, String defVal) {
        if (obj != null) {
            JsonElement elem = obj.get(name);
            if (isValidJsonPrimitive(elem)) {
                defVal = elem.getAsString();
            }
        }
        return defVal;
    }

    /**
     * Unlike getString, obj must not be null here. A missing member and a stored 0 both return 0,
     * and a non-numeric string makes getAsInt throw NumberFormatException.
     */
    public static int getInt(JsonObject obj, String name) {
        int value = 0;
        JsonElement elem = obj.get(name);
        if (isValidJsonPrimitive(elem)) {
            value = elem.getAsInt();
        }
        return value;
    }

    public static JsonObject getJsonObject(JsonObject obj, String name) {
        JsonObject targetObj = null;
        JsonElement elem = obj.get(name);
        if (isValidJsonObject(elem)) {
            targetObj = elem.getAsJsonObject();
        }
        return targetObj;
    }

    public static JsonArray getJsonArray(JsonObject obj, String name) {
        JsonArray targetObj = null;
        JsonElement elem = obj.get(name);
        if (isValidJsonArray(elem)) {
            targetObj = elem.getAsJsonArray();
        }
        return targetObj;
    }

    private static boolean isValidJsonPrimitive(JsonElement elem) {
        // An explicit JSON null comes back from get as JsonNull, not JsonPrimitive, so it is
        // treated as absent.
        return elem != null && elem instanceof JsonPrimitive;
    }

    private static boolean isValidJsonObject(JsonElement elem) {
        return elem != null && elem instanceof JsonObject;
    }

    private static boolean isValidJsonArray(JsonElement elem) {
        return elem != null && elem instanceof JsonArray;
    }

    /**
     * Elements are cast to T unchecked; the caller must know every element's kind, or a
     * ClassCastException appears only where an element is later used as T.
     */
    public static <T extends JsonElement> List<T> transformList(JsonArray array) {
        List<T> result = new ArrayList<>(array.size());
        for (int i = 0; i < array.size(); i++) {
            T t = (T) array.get(i);
            result.add(t);
        }
        return result;
    }


}
