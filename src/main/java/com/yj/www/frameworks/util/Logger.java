/*
 * Logger bound to one tag, either the simple class name or a given string, that writes to logcat.
 * debug writes only while DebugConfig.debugFlags is nonzero. log writes at info level, warn and
 * log(Exception) write warnings, and logError, logException and both error forms write errors.
 */
package com.yj.www.frameworks.util;

import android.util.Log;

import com.yj.www.frameworks.config.DebugConfig;

/**
 * 日志工具，按类名或标签输出到logcat；debug级别只在调试标志打开时输出
 */
public class Logger {

    private final String tag;

    public Logger(Class<?> clazz) {
        this(clazz.getSimpleName());
    }

    public Logger(String tag) {
        this.tag = tag;
    }

    public void debug(String msg) {
        if (DebugConfig.debugFlags != 0) {
            // String.valueOf turns a null message into the text null, so Log always gets a string;
            // exception messages are handled the same way below.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public void log(String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public void log(Exception e) {
        Log.w(tag, String.valueOf(e.getMessage()), e);
    }

    public void warn(String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public void logError(String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public void logException(Exception e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public void error(Exception e) {
        logException(e);
    }

    public void error(String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
