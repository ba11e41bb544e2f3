/*
 * Gets the wheel with its index before and after each change, called from setCurrentItem.
 */
package com.global.team.library.widget.wheelwiew;

/**
 * Told when the current item of a CustomWheelView changes.
 */
public interface OnWheelChangedListener {
    void onChanged(CustomWheelView wheel, int oldValue, int newValue);
}
