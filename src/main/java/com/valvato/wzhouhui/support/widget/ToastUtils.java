/*
 * Adds a duration-aware show to the library toast helper. LENGTH_LONG builds a long platform toast
 * directly; any other value falls back to the inherited two-argument show.
 */
package com.valvato.wzhouhui.support.widget;

import android.content.Context;
import android.widget.Toast;

import com.global.team.library.widget.ToastUtil;

/**
 * The zone screens' name for the app's toasts, {@link ToastUtil}; a long duration shows a long toast.
 */
public class ToastUtils extends ToastUtil {

    public static void show(Context context, CharSequence text, int duration) {
        if (duration == Toast.LENGTH_LONG) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        } else {
            // Any other value, LENGTH_SHORT included, goes to the inherited show, so its duration
            // is whatever that method uses.
            show(context, text);
        }
    }
}
