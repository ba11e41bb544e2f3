/*
 * Prepares app state for tests that open screens directly. open() reloads the stored data and
 * signs everyone out; signIn() builds on it to log the seeded user in through LoginManager and
 * blocks until the user is logged in. signIn needs the server already running and its URL set.
 */
package com.valvato.wzhouhui;

import com.valvato.wzhouhui.modelPersonal.LoginListener;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.support.prefs.AppDataManager;

import org.robolectric.RuntimeEnvironment;

/**
 * The session of the job tests, which open screens without the splash: the stored data opened as the
 * splash opens it (no user), then the seeded user (13800138000) signed in through LoginManager as the
 * login screen does it.
 */
public final class Session {

    private Session() {
    }

    /** Opens the stored data as the splash does, with no one signed in. */
    public static void open() {
        AppDataManager.getInstance(RuntimeEnvironment.getApplication()).refresh();
        com.valvato.wzhouhui.logic.storage.AppPreferences.clearUser();
        LoginManager.getInstance().setLoggedIn(false);
    }

    /** Opens the stored data and signs the seeded user in; the server stand-in must be running. */
    public static void signIn() throws InterruptedException {
        open();
        // Messages are ignored, but an error becomes an AssertionError, so a failed login stops
        // the test.
        LoginManager.getInstance().setListener(new LoginListener() {
            @Override
            public void showMessage(String msg) {
            }

            @Override
            public void showError(String msg) {
                throw new AssertionError(msg);
            }
        });
        LoginManager.getInstance().login(RuntimeEnvironment.getApplication(), "13800138000", "abc12345", 0);
        // Polling through Phone.waitUntil pumps the main looper meanwhile; after 10 s without
        // success the sign-in fails.
        if (!Phone.waitUntil(() -> LoginManager.getInstance().isLoggedIn(), 10000)) {
            throw new AssertionError("not signed in");
        }
    }
}
