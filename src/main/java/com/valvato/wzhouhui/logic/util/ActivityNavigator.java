/*
 * Starts a screen from a given one and optionally finishes the caller.
 */
package com.valvato.wzhouhui.logic.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a screen from another, which closes itself if asked to.
 */
public class ActivityNavigator {

    public static void openActivity(Activity from, Class<? extends Activity> target, boolean finishCurrent) {
        if (from == null) {
            return;
        }
        from.startActivity(new Intent(from, target));
        // The finish comes after startActivity, so the new screen is started from one that is
        // still open.
        if (finishCurrent) {
            from.finish();
        }
    }
}
