/*
 * Behaves exactly as SwitchCompat: each constructor only passes its arguments to the matching
 * super constructor, and the class adds no state or behaviour of its own.
 */
package com.global.team.library.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The on/off switch of the settings screens.
 */
public class CustomToggleButton extends SwitchCompat {

    public CustomToggleButton(Context context) {
        super(context);
    }

    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
