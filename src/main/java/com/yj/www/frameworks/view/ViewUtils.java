/*
 * Measures a view before layout. The width is unconstrained, and the height is exact when the
 * layout params give a positive height and unconstrained otherwise, so MATCH_PARENT, WRAP_CONTENT
 * or missing params measure at the view's natural height.
 */
package com.yj.www.frameworks.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * 在布局前先测量控件，以便读取getMeasuredHeight
 */
public class ViewUtils {

    public static void adjust(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = lp != null && lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
    }
}
