/*
 * A singleton ContextWrapper over the context MainApplication returns, holding app-wide state: the
 * server info set after start-up, the screen width and the sign-out. getInstance builds a new
 * wrapper whenever that context is no longer the wrapped one. Server info stored on the old
 * instance is not carried over then.
 */
package com.valvato.wzhouhui;

import android.content.Context;
import android.content.ContextWrapper;

import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.modelHome.bean.BeanServInfo;
import com.valvato.wzhouhui.modelPersonal.LoginManager;

/**
 * The running app as the screens reach it: its context, the server settings loaded at start-up, the screen
 * size and the sign-out. Wraps the application, {@link MainApplication}.
 */
public class AppContext extends ContextWrapper {

    /** True while the main screen exists. */
    public static boolean hasMainActivity;

    private static AppContext instance;

    private BeanServInfo beanServInfo;

    private AppContext(Context base) {
        super(base);
    }

    /**
     * Synchronized so that two threads cannot each build a wrapper at the same moment.
     */
    public static synchronized AppContext getInstance() {
        if (instance == null || instance.getBaseContext() != getContext()) {
            instance = new AppContext(getContext());
        }
        return instance;
    }

    public static AppContext getApp() {
        return getInstance();
    }

    public static Context getContext() {
        return MainApplication.getContext();
    }

    /** The version the app reports to the API. */
    public static String getApiVer() {
        return MainApplication.getAPPVersionName();
    }

    public String getAPPVersionName() {
        return MainApplication.getAPPVersionName();
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public BeanServInfo getBeanServInfo() {
        return beanServInfo;
    }

    public void setBeanServInfo(BeanServInfo beanServInfo) {
        this.beanServInfo = beanServInfo;
    }

    /** Signs the user out: the stored user is cleared. */
    public void logout() {
        // Marks the login manager signed out first, then clears the stored user from the
        // preferences after initialising them with the application context.
        LoginManager.getInstance().setLoggedIn(false);
        AppPreferences.init(getContext());
        AppPreferences.clearUser();
    }
}
