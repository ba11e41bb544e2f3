/*
 * Extends CustomWheelView with only a listener overload taking this package's listener type; all
 * wheel behaviour comes from the base class.
 */
package com.solnedex.wheelView.wheelcity;

import android.content.Context;
import android.util.AttributeSet;

import com.global.team.library.widget.wheelwiew.CustomWheelView;

/**
 * The picker wheel under the name the older screens use: the library's CustomWheelView, with its
 * listeners told about this view.
 */
public class WheelView extends CustomWheelView {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addChangingListener(final OnWheelChangedListener listener) {
        // Each listener is wrapped in the library's listener type and reports WheelView.this, not
        // the base wheel argument.
        super.addChangingListener(new com.global.team.library.widget.wheelwiew.OnWheelChangedListener() {
            @Override public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {
                listener.onChanged(WheelView.this, oldValue, newValue);
            }
        });
    }
}
