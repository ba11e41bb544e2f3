/*
 * Converts dp to pixels using the screen density and rounds to the nearest pixel: 10dp at density
 * 1.5 gives 15, and at density 2.75 gives 28.
 */
package com.yj.www.frameworks.util;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
