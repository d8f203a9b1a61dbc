/*
 * Wraps one JSONObject so that key-value pairs can be added by chained calls. A nested builder
 * passed as a value is unwrapped into its JSONObject, and the checked JSONException becomes an
 * unchecked RuntimeException.
 */
package com.evernote.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fluent API to create JSONObject.
 */
public class JsonBuilder {

    private final JSONObject json = new JSONObject();

    private JsonBuilder() {
    }

    public static JSONObject single(String key, Object value) {
        return JsonBuilder.create().put(key, value).getJson();
    }

    public static JsonBuilder create() {
        return new JsonBuilder();
    }

    public JSONObject getJson() {
        return json;
    }

    public JsonBuilder put(String key, Object value) {
        try {
            // A JsonBuilder value is stored as its inner JSONObject, so a nested builder
            // serializes as an object and not as a string.
            json.put(key, value instanceof JsonBuilder ? ((JsonBuilder) value).json : value);
            return this;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public JsonBuilder putOpt(String key, Object value) {
        try {
            json.putOpt(key, value instanceof JsonBuilder ? ((JsonBuilder) value).json : value);
            return this;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

}
