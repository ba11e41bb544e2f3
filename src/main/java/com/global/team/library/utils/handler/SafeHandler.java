/*
 * Delivers messages, sent from any thread, to a callback on the main thread, checking the context
 * at delivery time rather than when the message was sent.
 */
package com.global.team.library.utils.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its context weakly and drops messages once that context is
 * gone or its activity is finishing, so a pending message neither leaks nor reaches a closed
 * screen.
 */
public class SafeHandler extends Handler {
    public interface MessageCallback {
        void onMessage(Message msg);
    }

    private final WeakReference<Context> contextRef;
    private final MessageCallback callback;

    public SafeHandler(Context context, MessageCallback callback) {
        super(Looper.getMainLooper());
        // A weak reference lets the activity be collected while messages are still queued; a
        // collected context then reads as null below.
        this.contextRef = new WeakReference<Context>(context);
        this.callback = callback;
    }

    @Override public void handleMessage(Message msg) {
        Context context = contextRef.get();
        // Messages for a gone or finishing context are dropped silently, and with a null callback
        // every message is dropped.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        if (callback != null) {
            callback.onMessage(msg);
        }
    }
}
