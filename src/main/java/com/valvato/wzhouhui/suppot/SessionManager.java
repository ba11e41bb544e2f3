/*
 * One shared instance that forwards login queries and user refresh to LoginManager. Signing out
 * both clears LoginManager's flag and wipes the user stored in preferences.
 */
package com.valvato.wzhouhui.suppot;

import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.modelPersonal.LoginManager;

/**
 * The signed-in state of the user, as kept by {@link LoginManager} and {@link AppPreferences}.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        return LoginManager.getInstance().isLoggedIn();
    }

    public boolean hasSession() {
        // Gives the same answer as isLoggedIn.
        return isLoggedIn();
    }

    /** Reloads the user's details from the server. */
    public void refreshUserInfo() {
        LoginManager.getInstance().fetchUserInfo();
    }

    /** Signs the user out: the stored user is cleared. */
    public void clear() {
        // Both steps are needed for a full sign-out: the flag in LoginManager and the user saved
        // in preferences.
        LoginManager.getInstance().setLoggedIn(false);
        AppPreferences.clearUser();
    }
}
