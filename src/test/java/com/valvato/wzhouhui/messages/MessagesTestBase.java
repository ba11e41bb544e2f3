package com.valvato.wzhouhui.messages;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.modelPersonal.LoginListener;
import com.valvato.wzhouhui.modelPersonal.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

/** The shop server stand-in on a free port, no one signed in, and waits for the app's answers. */
public abstract class MessagesTestBase {

    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        System.setProperty("wzh.api.base", server.baseUrl());
        AppPreferences.init(RuntimeEnvironment.getApplication());
        AppPreferences.clearUser();
        LoginManager.getInstance().setLoggedIn(false);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("wzh.api.base");
    }

    /** Runs the main looper (its clock going on) until the condition holds, at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs the seeded user 10001 (one order, followed by 10002, follows 10002) in through the app's LoginManager. */
    protected void signIn() throws Exception {
        LoginManager.getInstance().setListener(new LoginListener() {
            @Override
            public void showMessage(String msg) {
            }

            @Override
            public void showError(String msg) {
            }
        });
        LoginManager.getInstance().login(RuntimeEnvironment.getApplication(), "13800138000", "abc12345", 0);
        waitFor(() -> LoginManager.getInstance().isLoggedIn());
    }

    /** The row at a position of a list once it is laid out. */
    protected static View row(RecyclerView list, int position) throws Exception {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The screen started last from anywhere in the app. */
    protected static Intent nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
