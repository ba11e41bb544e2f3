/* Stand-in for the APM agent (com.albetor.sdk), which no registry serves: its preferences, kept in the app's SharedPreferences. */
package com.albetor.sdk.proxy;

import android.content.SharedPreferences;

public class Preferences {
    private final SharedPreferences prefs;

    Preferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
