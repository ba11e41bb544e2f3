/*
 * Two static renames for the launch screen over the finishing calls it inherits from
 * ActivityTracker.
 */
package com.valvato.wzhouhui.support.util;

import com.valvato.wzhouhui.support.network.ActivityTracker;

/**
 * The launch screen's access to the app's list of open screens ({@link ActivityTracker}).
 */
public class AppNavigator extends ActivityTracker {

    /** A new launch: screens left from an earlier one in this process are closed. */
    public static void init() {
        // The main screen is kept open; only the other screens are finished.
        finishAllExceptMain();
    }

    /** Closes every screen of the app. */
    public static void exitApp() {
        finishAll();
    }
}
