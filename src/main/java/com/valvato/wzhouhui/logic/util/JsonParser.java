/*
 * parse and fromJson both call the given Gson's fromJson with the type; callers cast the returned
 * Object themselves.
 */
package com.valvato.wzhouhui.logic.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Reads a JSON text into an object of the given type with the given Gson.
 */
public class JsonParser {

    public static Object parse(String json, Gson gson, Type type) {
        return gson.fromJson(json, type);
    }

    public static Object fromJson(String json, Gson gson, Type type) {
        return gson.fromJson(json, type);
    }
}
