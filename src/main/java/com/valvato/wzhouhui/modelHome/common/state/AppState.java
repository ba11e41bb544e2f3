/*
 * Shares one static flag across the whole process. It starts false until set.
 */
package com.valvato.wzhouhui.modelHome.common.state;

/**
 * Whether the main screen of the app is alive; MainActivity clears it when it is destroyed.
 */
public class AppState {
    public static boolean active;
}
