/*
 * Wraps android.util.Log with a single switch: the public enabled flag silences every method here,
 * including file writes. Most names are aliases that end in log(tag, msg), which writes at debug
 * level; only info writes at info level.
 */
package com.valvato.wzhouhui.logic.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * The app's log: each call writes one line to the Android log under the tag "wzhouhui" (or the tag given).
 */
public class Logger {

    public static final String TAG = "wzhouhui";
    /**
     * Public and mutable, so any code can turn all output off or on at run time.
     */
    public static boolean enabled = true;

    public static void log(Object msg) {
        log(TAG, msg);
    }

    public static void log(String tag, Object msg) {
        if (enabled) {
            // String.valueOf prints a null message as null instead of failing.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(Object msg) {
        log(TAG, msg);
    }

    public static void debug(String tag, Object msg) {
        log(tag, msg);
    }

    public static void info(Object msg) {
        if (enabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void print(Object msg) {
        log(TAG, msg);
    }

    public static void logMessage(Object msg) {
        log(TAG, msg);
    }

    public static void logValue(String name, Object value) {
        log(TAG, name + "=" + value);
    }

    public static void logParams(Object params) {
        log(TAG, "params: " + params);
    }

    public static void logMap(Map<?, ?> map) {
        if (map == null) {
            log(TAG, "map: null");
            return;
        }
        // Writes one line per entry; an empty map writes nothing.
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            log(TAG, entry.getKey() + "=" + entry.getValue());
        }
    }

    /** Writes the text to the named file in the app's folder on external storage. */
    public static void writeToFile(String content, String fileName) {
        if (!enabled || content == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            // Uses the folder .wuzhouhui under the external storage root, created on first use.
            File dir = new File(Environment.getExternalStorageDirectory(), ".wuzhouhui");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file is opened without append, so each call replaces its earlier content.
            out = new FileOutputStream(new File(dir, fileName));
            out.write(content.getBytes("UTF-8"));
        } catch (Exception e) {
            // Failures are only logged as a warning; callers never see them.
            Log.w(TAG, "writeToFile " + fileName, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
