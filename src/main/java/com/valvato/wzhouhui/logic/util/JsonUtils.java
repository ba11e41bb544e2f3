package com.valvato.wzhouhui.logic.util;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * JSON text of request data, and the time texts of the order screens.
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    public static String toJson(Object data) {
        return gson.toJson(data);
    }

    /** A time given in seconds, as "yyyy-MM-dd HH:mm:ss". */
    public static String formatTime(long seconds) {
        return formatDate(seconds * 1000);
    }

    /** A time given in milliseconds, as "yyyy-MM-dd HH:mm:ss". */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
