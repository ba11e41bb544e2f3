/* Stand-in for the APM trace engine (com.networkbench), which no registry serves: its log (names as the app calls them: a info, d debug, e error), written to the platform log. */
package com.networkbench.agent.impl.e;

import android.util.Log;

public class c {
    private static final String TAG = "NBSAgent";

    public void a(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
