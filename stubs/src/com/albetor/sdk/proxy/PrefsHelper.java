/* Stand-in for the APM agent (com.albetor.sdk), which no registry serves: opens its preferences file. */
package com.albetor.sdk.proxy;

import android.content.Context;

public class PrefsHelper {
    public static Preferences getPreferences(Context context) {
        return new Preferences(context.getSharedPreferences("maa_prefs", Context.MODE_PRIVATE));
    }
}
