/*
 * A plain View with only two constructors; it adds no drawing, measuring or other behaviour of its
 * own.
 */
package com.global.team.library.utils.statubar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 状态栏占位符View
 */
public class StatusBarView extends View {

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusBarView(Context context) {
        super(context);
    }
}
