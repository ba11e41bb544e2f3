/* Stand-in for the APM trace engine (com.networkbench), which no registry serves: the agent's start calls; start only sets the app's ANR observer watching the platform's ANR folder, and nothing is sent. */
package com.networkbench.agent.impl;

import android.content.Context;
import android.os.FileObserver;

import com.networkbench.agent.impl.a.AnrFileObserver;

public class NBSAppAgent {
    private static int logLevel;
    private static AnrFileObserver anrObserver;

    private final String licenseKey;
    private boolean locationServiceEnabled;
    private boolean loggingEnabled;

    private NBSAppAgent(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public static NBSAppAgent setLicenseKey(String licenseKey) {
        return new NBSAppAgent(licenseKey);
    }

    public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
        locationServiceEnabled = enabled;
        return this;
    }

    public NBSAppAgent enableLogging(boolean enabled) {
        loggingEnabled = enabled;
        return this;
    }

    public void start(Context context) {
        if (anrObserver == null) {
            anrObserver = new AnrFileObserver(context, "/data/anr/", FileObserver.CLOSE_WRITE);
            anrObserver.startWatching();
        }
    }

    public static void setLogging(int level) {
        logLevel = level;
    }
}
