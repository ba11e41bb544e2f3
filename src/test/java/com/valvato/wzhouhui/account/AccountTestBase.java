/*
 * Shared setup for the account tests. Before each test it starts a ShopServer on port 0, so the
 * system picks a free port. It then puts that server's base URL in the wzh.api.base system
 * property and opens a fresh Session. After each test it stops the server and clears the property.
 * Subclasses use waitFor for answers, type to fill fields, and signIn for screens that need a
 * user.
 */
package com.valvato.wzhouhui.account;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.global.team.library.widget.LoadingDialog;
import com.valvato.wzhouhui.Session;

import org.junit.After;
import org.junit.Before;

import java.util.concurrent.Callable;

import shopserver.ShopServer;

/** The shop server stand-in on a free port, a fresh session, and a wait for the app's answers. */
public abstract class AccountTestBase {

    /**
     * Replaced before every test; subclasses read and change its tables through state().
     */
    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        // Set before Session.open and before any screen is built in the test.
        System.setProperty("wzh.api.base", server.baseUrl());
        Session.open();
    }

    @After
    public void stopServer() {
        LoadingDialog.dismiss(); // a screen that finished on its answer leaves its loading dialog to the system
        server.stop();
        // Cleared so that no value carries over into the next test.
        System.clearProperty("wzh.api.base");
    }

    /** Runs the main looper until the condition holds (answers arrive on it), at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the first idle, so if it already holds the loop is
        // skipped and only the final idle runs.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs the tasks already queued on the main looper; the short sleep gives
            // background work time to post its answer before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs anything the change that made the condition true has queued behind
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Signs the seeded user (13800138000) in through the app's LoginManager. */
    protected void signIn() throws Exception {
        Session.signIn();
    }
}
