package com.valvato.wzhouhui.modelZone.imagezoom.easing;

/**
 * Easing equation.
 */
public interface Easing {

    /**
     * Easing out.
     *
     * @param t - current time
     * @param b - begin value
     * @param c - change in value
     * @param d - duration
     * @return the eased value
     */
    public double easeOut(double t, double b, double c, double d);

    /**
     * Easing in and out.
     *
     * @param t - current time
     * @param b - begin value
     * @param c - change in value
     * @param d - duration
     * @return the eased value
     */
    public double easeInOut(double t, double b, double c, double d);
}
