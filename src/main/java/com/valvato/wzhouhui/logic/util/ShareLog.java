/*
 * Sends the share dialogs' messages to Logger under one tag, so they can be filtered together.
 */
package com.valvato.wzhouhui.logic.util;

/**
 * Log lines of the share dialogs, under the tag "share".
 */
public class ShareLog {

    public static void log(Object msg) {
        Logger.log("share", msg);
    }
}
