/* Stand-in for the APM agent (com.albetor.sdk), which no registry serves: its log, written to the platform log. */
package com.albetor.sdk.log;

import android.util.Log;

public class Logger {
    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
