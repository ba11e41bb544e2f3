/*
 * Writes debug lines under one fixed tag; String.valueOf turns a null message into "null".
 */
package com.global.team.library.utils.tool;

import android.util.Log;

/**
 * Debug log of the start screens.
 */
public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
