/*
 * Shows the crash notice as a long toast on a thread of its own, with the application as the
 * toast's context so no screen has to be alive.
 */
package com.valvato.wzhouhui;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/**
 * Tells the user that the app met an error and closes: the crash handler starts it and waits for
 * it before the process ends. The toast needs a looper, so the thread runs its own.
 */
public class CrashReportThread extends Thread {

    private final Context context;

    public CrashReportThread(MainApplication application) {
        this.context = application;
    }

    @Override
    public void run() {
        Looper.prepare();
        Toast.makeText(context, R.string.start_crash_report, Toast.LENGTH_LONG).show();
        // loop() blocks, keeping this thread's looper running so the toast can show; it returns
        // only if the looper is quit, which nothing in this class does.
        Looper.loop();
    }
}
