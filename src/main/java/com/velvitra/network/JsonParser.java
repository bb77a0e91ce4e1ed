/*
 * Shared Gson wrapper that turns JSON text into an object of a given type and gives null instead
 * of throwing on malformed input.
 */
package com.velvitra.network;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class JsonParser {
    /**
     * Created eagerly, so every caller shares one Gson.
     */
    private static final JsonParser instance = new JsonParser();
    private final Gson gson = new Gson();

    public static JsonParser getInstance() {
        return instance;
    }

    /** null when the text does not parse as the type. */
    public Object parse(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
