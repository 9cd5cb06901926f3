package com.lorreno.opensdk.api.utils;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Request and answer data to and from JSON, field by field (public fields, nested classes and
 * lists included).
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    public static String toJson(Object data) {
        return gson.toJson(data);
    }

    public static <T> T fromJson(JSONObject json, Class<T> type) {
        return gson.fromJson(json.toString(), type);
    }
}
