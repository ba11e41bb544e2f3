/*
 * Runs the app from its launcher in Robolectric against a local ShopServer and follows each
 * screen's started intent until MainActivity opens. It then saves what that screen shows and
 * checks that the home pager displays text. The server's URL reaches the app through the
 * wzh.api.base system property, so it is set before the first screen launches. The server is
 * stopped in finally, whatever the outcome. A replacement default uncaught-exception handler wraps
 * the app's own, so that failures from the missing native image library only print a line while
 * every other failure still reaches the app.
 */
package com.valvato.wzhouhui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import shopserver.ShopServer;

/**
 * Starts the program as a phone would (README, "Starting the program"): the shop server stand-in, then
 * the manifest's launcher through the real Application; allows the permissions it asks for, taps
 * "skip" on the guide or the ad page, and writes what the screen it reaches shows to
 * target/start-screen.txt (view tree) and target/start-screen.png.
 * Run: mvn -q test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        // The base URL is read back from the server below rather than built from the 0 passed
        // here.
        ShopServer server = ShopServer.start(0);
        // This is set before any screen launches, because the app takes its API base from this
        // property.
        System.setProperty("wzh.api.base", server.baseUrl());
        // Fresco's image pipeline needs its Android native library (libimagepipeline), which this JVM lacks:
        // its loader threads fail with a link error, which the app's crash handler would turn into a killed
        // process. Those failures only leave the pictures out; any other one still goes to the app's handler.
        final Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        // appHandler was read before this call, so the lambda forwards to the handler that was
        // there before and not to itself; the thread and the throwable are passed through
        // unchanged.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (noNativeLibrary(e)) {
                System.out.println("no picture: " + e);
            } else {
                appHandler.uncaughtException(thread, e);
            }
        });
        try {
            // The first screen comes from the manifest's launcher intent, and its permission
            // prompts are answered before the wait for the next screen.
            Activity screen = Phone.launch(Phone.launcher(null));
            Phone.allowPermissions(screen);
            Intent next = Phone.nextScreen(screen, 15000);
            // Each round launches the next screen, taps tv_skip if the screen has one, and takes
            // the intent that screen starts. The walk ends on MainActivity or on a screen that
            // starts nothing (null), and the asserts below then tell the two apart.
            while (next != null && !isMain(screen)) {
                screen = Phone.launch(next);
                System.out.println("screen: " + screen.getClass().getName());
                // next is reset so that a MainActivity screen, which skips the wait below, leaves
                // the loop with nothing pending.
                next = null;
                if (!isMain(screen)) {
                    // Guide and ad pages both name their skip control tv_skip; a screen without
                    // one is simply waited on.
                    View skip = Phone.find(screen, "tv_skip");
                    if (skip != null) {
                        skip.performClick();
                    }
                    next = Phone.nextScreen(screen, 10000);
                }
            }
            // the home tab loads its data from the stand-in
            final View pages = Phone.find(screen, "viewPager");
            // homeLoaded stays false when there is no viewPager, so the second assertion reports
            // it instead of a NullPointerException here.
            boolean homeLoaded = pages != null && Phone.waitUntil(() -> showsText(pages), 10000);
            // The condition never holds, so this is a plain pause of one second before saving; its
            // result is ignored.
            Phone.waitUntil(() -> false, 1000);
            File target = new File("target");
            // The files are written before the assertions, so they exist even when the run stops
            // short of the main screen.
            Phone.saveScreen(screen, target, "start-screen");
            System.out.println("reached " + screen.getClass().getName() + "; wrote "
                    + new File(target, "start-screen.txt").getAbsolutePath() + " and start-screen.png");
            assertTrue("the program should reach the main screen", isMain(screen));
            assertTrue("the home tab should show the stand-in's data", homeLoaded);
        } finally {
            server.stop();
        }
    }

    /** Whether a shown text is in the view outside its page-status part ("loading", "refresh"). */
    private static boolean showsText(View view) {
        // A subtree whose id entry name is include_nodatafound never counts, so a loading or
        // no-data placeholder is not taken for data. Views with NO_ID skip the lookup, because
        // getResourceEntryName needs a real id.
        if (view.getId() != View.NO_ID && "include_nodatafound".equals(view.getResources().getResourceEntryName(view.getId()))) {
            return false;
        }
        if (view instanceof android.widget.TextView) {
            // A TextView counts only if it and all its parents are visible (isShown) and its text
            // is non-empty.
            return view.isShown() && ((android.widget.TextView) view).getText().length() > 0;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // The search is depth-first and stops at the first child subtree that shows text.
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean noNativeLibrary(Throwable e) {
        // The whole cause chain is walked, so a wrapped error still matches. Any
        // UnsatisfiedLinkError counts, but a NoClassDefFoundError counts only when its message
        // names NativeMemoryChunk, because && binds tighter than ||. String.valueOf turns a null
        // message into the text "null" instead of throwing.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof UnsatisfiedLinkError || t instanceof NoClassDefFoundError
                    && String.valueOf(t.getMessage()).contains("NativeMemoryChunk")) {
                return true;
            }
        }
        return false;
    }

    private static boolean isMain(Activity screen) {
        // The class name is compared exactly, so a subclass of MainActivity would not count as the
        // main screen.
        return screen.getClass().getName().equals("com.valvato.wzhouhui.MainActivity");
    }
}
