/* Stand-in for the APM trace engine (com.networkbench), which no registry serves: the agent's start calls; it records and sends nothing. */
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {
    private static int logLevel;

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
    }

    public static void setLogging(int level) {
        logLevel = level;
    }
}
