/*
 * Runs a pulse on a view. The view grows to 2.2 times its size around its centre while fading from
 * full opacity to 0.1 over 1200 ms, and the pulse repeats. The AnimationSet is built on the first
 * call and kept in a static field, so every view shares that one instance.
 */
package com.valvato.wzhouhui.logic;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class ViewAnimations {

    private static AnimationSet animationSet;

    public static void startPulse(View anchor) {
        if (animationSet == null) {
            // true makes the scale and fade share the set's interpolator.
            animationSet = new AnimationSet(true);

            ScaleAnimation scaleAnimation = new ScaleAnimation(
                    1f, 2.2f,
                    1f, 2.2f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(1200);
            scaleAnimation.setRepeatCount(1000);

            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.1f);
            alphaAnimation.setRepeatCount(1000);

            // The set's duration is pushed to both children, which gives the fade, with no
            // duration of its own, the same 1200 ms as the scale.
            animationSet.setDuration(1200);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
        }

        // Clearing first stops any animation already running on the view, so the pulse restarts
        // from its first frame.
        anchor.clearAnimation();
        anchor.startAnimation(animationSet);
    }
}
