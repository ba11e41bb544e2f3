/*
 * Device details taken from the application context and from Build. getImei returns the ANDROID_ID
 * secure setting. getDeviceInfo joins manufacturer, model and release: manufacturer X, model Y and
 * release 9 give "X Y Android 9".
 */
package com.yj.www.frameworks.device;

import android.os.Build;
import android.provider.Settings;

import com.yj.www.frameworks.app.BaseAppContext;

/**
 * 设备标识和型号，随签约请求上报
 */
public class DeviceInfo {

    public static String getImei() {
        return Settings.Secure.getString(BaseAppContext.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
