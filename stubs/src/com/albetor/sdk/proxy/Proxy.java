/* Stand-in for the APM agent (com.albetor.sdk), which no registry serves: its start calls; it records and sends nothing. */
package com.albetor.sdk.proxy;

import android.app.Application;

public class Proxy {
    private static boolean started;
    private static boolean webviewSupported;

    public static void supportWebview(Application application) {
        webviewSupported = true;
    }

    public static void start(Application application) {
        started = true;
    }
}
