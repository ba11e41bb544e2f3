/*
 * Serialises request data with a Gson that has its own String adapter, and formats epoch times as
 * dates.
 */
package com.valvato.wzhouhui.logic.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * JSON text of request data, and the time texts of the order screens.
 */
public class JsonUtils {

    /**
     * Gson, except that a text that is itself a JSON array of texts (["a","b"]) goes out inside its quotes
     * unescaped: the after-sale forms strip those quotes ("[ and ]") so that it is sent as an array.
     */
    private static final Gson gson = new GsonBuilder().registerTypeAdapter(String.class, new TypeAdapter<String>() {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            // Only texts that start with [" and end with "] take the raw path; any other text,
            // null included, is written by out.value with normal escaping.
            if (value != null && value.startsWith("[\"") && value.endsWith("\"]")) {
                out.jsonValue("\"" + value + "\"");
            } else {
                out.value(value);
            }
        }

        @Override
        public String read(JsonReader in) throws IOException {
            // Reading is plain: a JSON string comes back as it is, with no special case.
            return in.nextString();
        }
    }).create();

    public static String toJson(Object data) {
        return gson.toJson(data);
    }

    /** A time given in seconds, as "yyyy-MM-dd HH:mm:ss". */
    public static String formatTime(long seconds) {
        // Seconds are scaled to milliseconds; formatTime(90) equals formatDate(90000).
        return formatDate(seconds * 1000);
    }

    /** A time given in milliseconds, as "yyyy-MM-dd HH:mm:ss". */
    public static String formatDate(long millis) {
        // A new formatter is made on each call, so none is shared across threads; it uses the
        // device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
