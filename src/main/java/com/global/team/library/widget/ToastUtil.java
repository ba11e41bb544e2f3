/*
 * Shows short toasts through one static Toast. Calls from other threads are posted to a Handler on
 * the main looper, so the Toast is only created, shown and cancelled on the main thread.
 */
package com.global.team.library.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts from any thread; a new one replaces the one still on screen.
 */
public class ToastUtil {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Toast toast;

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(final Context context, final CharSequence text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Keeps the application context instead of the caller's, so neither the static toast nor
        // the posted Runnable holds on to an Activity. The caller's context is used only when it
        // has no application context.
        final Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(appContext, text);
        } else {
            handler.post(new Runnable() {
                @Override public void run() {
                    showNow(appContext, text);
                }
            });
        }
    }

    private static void showNow(Context context, CharSequence text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
