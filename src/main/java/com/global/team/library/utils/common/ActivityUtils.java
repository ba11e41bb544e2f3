package com.global.team.library.utils.common;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens screens.
 */
public class ActivityUtils {

    /**
     * Opens the screen target from activity, closing activity after it when finish is true.
     */
    public static void startActivity(Activity activity, Class<? extends Activity> target, boolean finish) {
        activity.startActivity(new Intent(activity, target));
        if (finish) {
            activity.finish();
        }
    }
}
