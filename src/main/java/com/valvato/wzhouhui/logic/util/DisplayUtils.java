/*
 * Adds only a reset of CommonUtils' cached screen width; every other helper is inherited
 * unchanged.
 */
package com.valvato.wzhouhui.logic.util;

/**
 * The screens' name for the display, network and link helpers of {@link CommonUtils}.
 */
public class DisplayUtils extends CommonUtils {

    /** Drops the measured screen size, so that it is measured again when next asked for. */
    public static void release() {
        cachedScreenWidth = 0;
    }
}
