/*
 * Application subclass that, on creation, registers itself as the shared instance, copies a
 * partner id and a secret key from manifest meta-data into Variables, and selects the release
 * configuration. Debug mode can be switched later with setDebugMode, which requires the instance
 * to be set first. setLog separately toggles the framework debug flags. The static instance is the
 * shared state the static methods depend on.
 */
package com.dorrafen.www.paymentcenter;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dorrafen.www.data.framework.config.Variables;
import com.yj.www.frameworks.app.BaseAppContext;
import com.yj.www.frameworks.config.DebugConfig;
import com.yj.www.frameworks.util.ConfigUtil;

public class AppContext extends BaseAppContext {
    /**
     * Assigned only in setInstance; setDebugMode throws while it is still null.
     */
    private static Application instance;

    public static void setInstance(Application instance) {
        // Stored before init and setDebugMode run, because setDebugMode rejects a null instance.
        AppContext.instance = instance;
        BaseAppContext.setInstance(instance);
        init(instance);
        //默认不调试
        setDebugMode(false);
    }

    public static void setDebugMode(boolean isDebug) {
        if (instance == null) {
            throw new IllegalStateException("you must set Application first!");
        }

        if (isDebug) {
            ConfigUtil.init(instance);
            ConfigUtil.setConfig(instance, "config_debug", null);
        } else {
            ConfigUtil.init(instance);
            ConfigUtil.setConfig(instance, "config_release", null);
        }
    }

    public static void setLog(boolean isDebug){
        // Any true value writes the same fixed flag mask; false clears every flag to zero.
        DebugConfig.debugFlags = isDebug ? 0x111110 : 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setInstance(this);
    }

    private static void init(Application context) {
        //init YIJI_PARTNER_ID
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            // A missing key yields null, which is stored as is. A single leading underscore is
            // dropped, so "_abc" becomes "abc", while "abc" passes unchanged.
            String partnerId = appInfo.metaData.getString("YIJI_PARTNER_ID", null);
            if (partnerId != null && partnerId.startsWith("_")) {
                partnerId = partnerId.substring(1);
            }
            String securityKey = appInfo.metaData.getString("YIJI_SECRET_KEY", null);
            if (securityKey != null && securityKey.startsWith("_")) {
                securityKey = securityKey.substring(1);
            }
            Variables.OPENAPI_PARTNER_ID = partnerId;
            Variables.OPENAPI_SECURITY_KEY = securityKey;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the error is only logged and Variables keeps whatever
            // values it already had.
            log.error("get application info throws exception:", e);
        }
    }
}
