/*
 * Checks that the parse methods give empty results for bad input. Parsing an object gives an empty
 * object for an array, broken text or null, and parsing an array gives an empty array for an
 * object. The getters give null, 0 or the given default when a member is missing, null or of
 * another type.
 */
package com.zenvevia.yzd.utils;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** JsonHelper's fallbacks for bad text and for missing or mistyped values. */
@RunWith(RobolectricTestRunner.class)
public class JsonHelperTest {

    @Test
    public void badTextAndMissingOrMistypedValuesFallBack() {
        assertEquals(0, JsonHelper.parseJsonObject("[1]").size());
        assertEquals(0, JsonHelper.parseJsonObject("{bad").size());
        assertEquals(0, JsonHelper.parseJsonObject(null).size());
        assertEquals(0, JsonHelper.parseJsonArray("{}").size());

        JsonObject json = JsonHelper.parseJsonObject("{\"a\":\"x\",\"n\":null,\"o\":{},\"l\":[],\"i\":7}");
        assertEquals("x", JsonHelper.getString(json, "a"));
        assertNull(JsonHelper.getString(json, "n"));
        assertNull(JsonHelper.getString(json, "o"));
        assertNull(JsonHelper.getString(null, "a"));
        // A number member is read as text, so 7 becomes "7" and the default is not used, while an
        // array member falls back to it.
        assertEquals("7", JsonHelper.getString(json, "i", "-"));
        assertEquals("-", JsonHelper.getString(json, "l", "-"));
        assertEquals(7, JsonHelper.getInt(json, "i"));
        assertEquals(0, JsonHelper.getInt(json, "n"));
        assertNull(JsonHelper.getJsonObject(json, "l"));
        assertNull(JsonHelper.getJsonArray(json, "o"));
        assertEquals(0, JsonHelper.getJsonArray(json, "l").size());
    }
}
