/*
 * Two stateless static helpers for scaling and bounding doubles.
 */
package com.valvato.wzhouhui.modelZone.customview.icon;

/**
 * Maps an animation's progress from one range onto another (linearly), and keeps a value within a range.
 */
public class ProgressMapper {
    /**
     * Example: map(0.5, 0, 1, 10, 20) gives 15; equal fromLow and fromHigh divide by zero and give
     * infinity or NaN rather than an exception.
     */
    public static double map(double value, double fromLow, double fromHigh, double toLow, double toHigh) {
        return toLow + ((value - fromLow) / (fromHigh - fromLow) * (toHigh - toLow));
    }

    public static double clamp(double value, double low, double high) {
        return Math.min(Math.max(value, low), high);
    }
}
