/* Stand-in for the APM agent (com.albetor.sdk), which no registry serves: the device id, the platform's ANDROID_ID. */
package com.albetor.sdk.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfo {
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "unknown" : id;
    }
}
