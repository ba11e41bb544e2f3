/*
 * Static shared state for a countdown; no timing logic lives here.
 */
package com.valvato.wzhouhui.ui;

import android.widget.TextView;

/**
 * The countdown of a promotion shared between screens: the hours, minutes and seconds left, as
 * two-digit texts, and the view that shows them.
 */
public class CountdownUtils {

    /** The view the running countdown writes to. */
    public static TextView timeView;

    /**
     * The array itself is returned, not a copy, so writers update these three slots in place and
     * every reader sees the change. It starts at all zeros.
     */
    private static final String[] timeParts = {"00", "00", "00"};

    /** The time left: hours, minutes and seconds, each as two digits. */
    public static String[] getTimeParts() {
        return timeParts;
    }
}
