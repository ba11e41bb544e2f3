/*
 * Shared setup for tests that talk to the ShopServer. Each test starts a server, points
 * wzh.api.base at it and resets both the stored user and LoginManager to signed out; afterwards
 * the server is stopped and the property cleared. Subclasses use waitFor to pump the main looper
 * for answers and signIn to start as the seeded user.
 */
package com.valvato.wzhouhui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.modelPersonal.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

/**
 * The setup of the zone and messages job tests: the shop server stand-in on a free port, no one signed in,
 * and a wait for the app's answers.
 */
public abstract class ServerTestBase {

    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        System.setProperty("wzh.api.base", server.baseUrl());
        // init must run before clearUser. Clearing both the stored user and LoginManager's flag
        // keeps a session from an earlier test from carrying over.
        AppPreferences.init(RuntimeEnvironment.getApplication());
        AppPreferences.clearUser();
        LoginManager.getInstance().setLoggedIn(false);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("wzh.api.base");
    }

    /** Runs the main looper, its clock going on with the time waited, until the condition holds (answers arrive on it), at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Unlike Phone.waitUntil, the clock moves 20 ms for each 20 ms sleep, roughly real time,
        // and a timeout throws instead of returning false.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A last idle runs whatever was posted after the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs the seeded user 10001 (13800138000: one order, followed by 10002, follows 10002) in through the app's LoginManager. */
    protected void signIn() throws Exception {
        Session.signIn();
        // Session.signIn has already waited; this waitFor adds the final idle of the looper.
        waitFor(() -> LoginManager.getInstance().isLoggedIn());
    }
}
