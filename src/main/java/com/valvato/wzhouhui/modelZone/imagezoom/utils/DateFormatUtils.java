/*
 * Formats a date with the given pattern under the Chinese locale.
 */
package com.valvato.wzhouhui.modelZone.imagezoom.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 按给定格式（SimpleDateFormat 的写法）输出日期
 */
public class DateFormatUtils {
    public static String format(Date date, String pattern) {
        // A new formatter is built on every call, so no formatter is shared between callers.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
