/*
 * Forwards screen debug output to Logger: log and logValue write the message under the default
 * tag, logObject under the given tag, and logWithLabel writes to a file.
 */
package com.valvato.wzhouhui.logic.util;

/**
 * Debug lines of the screens and widgets, handed to the app's {@link Logger}.
 */
public class DebugLog {

    public static void log(Object msg) {
        Logger.log(msg);
    }

    public static void logValue(Object msg) {
        Logger.log(msg);
    }

    public static void logObject(String tag, Object value) {
        Logger.log(tag, value);
    }

    /** Writes the content to the named debug file. */
    public static void logWithLabel(String content, String fileName) {
        Logger.writeToFile(content, fileName);
    }
}
