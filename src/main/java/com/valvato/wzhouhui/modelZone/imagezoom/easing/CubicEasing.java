/*
 * Cubic easing where end is the change added to start. easeOut decelerates and reaches start + end
 * at time == duration. easeInOut accelerates until half the duration, where it gives start +
 * end/2, and then decelerates.
 */
package com.valvato.wzhouhui.modelZone.imagezoom.easing;

/**
 * Cubic (t^3) easing in/out - acceleration until halfway, then deceleration.
 */
public class CubicEasing implements Easing {

    @Override
    public double easeOut(double time, double start, double end, double duration) {
        return end * ((time = time / duration - 1) * time * time + 1) + start;
    }

    @Override
    public double easeInOut(double time, double start, double end, double duration) {
        if ((time /= duration / 2) < 1)
            return end / 2 * time * time * time + start;
        return end / 2 * ((time -= 2) * time * time + 2) + start;
    }
}
