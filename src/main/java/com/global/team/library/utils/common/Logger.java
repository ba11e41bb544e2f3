package com.global.team.library.utils.common;

import android.util.Log;

/**
 * Debug log of the library and the app: every line goes to logcat, under the caller's tag or the
 * default one.
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Logs a value of any type under the given tag.
     */
    public static void logTagged(String tag, Object value) {
        Log.i(tag, String.valueOf(value));
    }
}
