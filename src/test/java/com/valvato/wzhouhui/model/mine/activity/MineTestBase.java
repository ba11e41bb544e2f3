package com.valvato.wzhouhui.model.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.valvato.wzhouhui.Session;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * The setup of the mine screens' job tests (orders, after-sale): the server stand-in, the signed-in seeded
 * user, following the screens, and tapping as a finger does.
 */
public abstract class MineTestBase {

    protected ShopServer server;

    @Before
    public void start() throws Exception {
        server = ShopServer.start(0);
        System.setProperty("wzh.api.base", server.baseUrl());
        Session.signIn();
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("wzh.api.base");
    }

    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen that from started, which must be of the given class, created and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Scrolls the control into view as a finger would; it must then be enabled, have a size and lie wholly on the screen. */
    protected static void assertReachable(View control) {
        control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
        Rect seen = new Rect();
        DisplayMetrics screen = control.getResources().getDisplayMetrics();
        assertTrue("a finger can't reach it", control.isShown() && control.isEnabled() && control.getWidth() > 0
                && control.getHeight() > 0 && control.getGlobalVisibleRect(seen) && seen.width() == control.getWidth()
                && seen.height() == control.getHeight() && new Rect(0, 0, screen.widthPixels, screen.heightPixels).contains(seen));
    }

    /** Taps the control as a finger does, once it is reachable. */
    protected static void tap(View control) {
        assertReachable(control);
        control.performClick();
    }
}
