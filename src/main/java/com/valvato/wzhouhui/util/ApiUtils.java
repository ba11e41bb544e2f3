/*
 * Static shortcuts that forward to JsonUtils and Logger. The five encoding methods are identical:
 * each returns JsonUtils.toJson of its argument, so whichever one a screen calls, the data text is
 * the same.
 */
package com.valvato.wzhouhui.util;

import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.logic.util.Logger;

/**
 * The older screens' request data (the JSON text sent as "data"), times and logging, through
 * {@link JsonUtils} and {@link Logger}.
 */
public class ApiUtils {

    public static String toJson(Object data) {
        return JsonUtils.toJson(data);
    }

    public static String encodeData(Object data) {
        return JsonUtils.toJson(data);
    }

    public static String buildData(Object data) {
        return JsonUtils.toJson(data);
    }

    public static String encodeParams(Object data) {
        return JsonUtils.toJson(data);
    }

    public static String encode(Object data) {
        return JsonUtils.toJson(data);
    }

    /** A time given in milliseconds, as "yyyy-MM-dd HH:mm:ss". */
    public static String formatTime(long millis) {
        return JsonUtils.formatDate(millis);
    }

    public static void log(Object message) {
        Logger.log(message);
    }

    public static void logResponse(Object response) {
        // Logs through Logger's two-argument form, labelled response.
        Logger.log("response", response);
    }
}
