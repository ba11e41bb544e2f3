/*
 * Each call names the wheel that started or stopped, so one listener can serve several wheels.
 */
package com.renvotec.view.wheelview;

/**
 * Told when a WheelView starts and stops scrolling.
 */
public interface OnWheelScrollListener
{
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
