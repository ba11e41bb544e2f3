/*
 * Converts the fixed dot sizes from dp to pixels using the context's display metrics.
 */
package com.valvato.wzhouhui.ui.loading;

import android.content.Context;
import android.util.TypedValue;

/**
 * Default sizes of the loading indicator's dots: 4dp radius, 6dp apart.
 */
public class IndicatorDefaults {

    private final Context context;

    public IndicatorDefaults(Context context) {
        this.context = context;
    }

    public float getDotRadius() {
        return dp(4);
    }

    public float getDotSpacing() {
        return dp(6);
    }

    private float dp(float value) {
        if (context == null) {
            // Without a context the dp value is returned unchanged as pixels, so the radius is
            // 4.0.
            return value;
        }
        // At density 2, the radius becomes 8px and the spacing 12px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
