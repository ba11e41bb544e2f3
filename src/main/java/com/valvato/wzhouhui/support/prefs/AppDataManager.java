/*
 * A process-wide singleton that holds only the application context. refresh hands that context to
 * AppPreferences.init, which reloads the stored values the screens read.
 */
package com.valvato.wzhouhui.support.prefs;

import android.content.Context;

import com.valvato.wzhouhui.logic.storage.AppPreferences;

/**
 * Binds the app's stored data to the running application at start-up, so that every screen reads
 * the signed-in user and the other stored values from the first screen on.
 */
public class AppDataManager {

    private static AppDataManager instance;

    private final Context context;

    private AppDataManager(Context context) {
        // Keeps the application context, not the screen passed in, so the singleton never holds an
        // Activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized AppDataManager getInstance(Context context) {
        // A different application context replaces the instance, so refresh always initialises
        // with the current one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppDataManager(context);
        }
        return instance;
    }

    /** Reopens the stored data on the application. */
    public void refresh() {
        AppPreferences.init(context);
    }
}
