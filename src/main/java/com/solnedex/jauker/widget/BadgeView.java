/*
 * A TextView styled as a rounded count badge that attaches itself to another view. setTargetView
 * takes the target out of its parent, wraps it in a FrameLayout tagged with this class, adds the
 * badge at the frame's top right and puts the frame back at the target's index with the target's
 * layout params. A target already wrapped this way just gets the badge added. setBadgeCount sets
 * the text and shows or hides the badge.
 */
package com.solnedex.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red count badge over another view (a cart icon): setTargetView puts the target and the
 * badge in one frame in the target's place; the badge hides while the count is 0 and reads "max+"
 * above max.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Top-right gravity places the badge in the corner of the frame setTargetView makes;
        // setBadgeGravity casts back to these FrameLayout params.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        setLayoutParams(params);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        int padding = dp(5);
        setPadding(padding, 0, padding, 0);
        setMinWidth(dp(16));
        setMinHeight(dp(16));
        GradientDrawable background = new GradientDrawable();
        // A corner radius of half the minimum height gives the badge fully rounded ends.
        background.setCornerRadius(dp(8));
        background.setColor(Color.parseColor("#FFE53935"));
        setBackground(background);
        // Hidden until setBadgeCount gives a positive count.
        setVisibility(View.GONE);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Shows count, or "max+" when count is above max; hides the badge when count is 0 or less.
     */
    public void setBadgeCount(int count, int max) {
        // Example: count 120 with max 99 shows 99+, count 5 shows 5, and count 0 is set as 0 but
        // hidden.
        setText(count > max ? max + "+" : String.valueOf(count));
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /** A round-cornered background of the colour, corners of dipRadius. */
    public void setBadgeBackground(int dipRadius, int color) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(dipRadius));
        background.setColor(color);
        setBackground(background);
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /**
     * Puts target and this badge in one frame that takes target's place in its parent.
     */
    public void setTargetView(View target) {
        // Detaching from any earlier parent first means the badge shows on one target only; an
        // earlier frame stays in place.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // A frame tagged with this class was made by an earlier call, so the badge joins it
        // instead of nesting another frame.
        if (parent instanceof FrameLayout && parent.getTag() == BadgeView.class) {
            parent.addView(this);
            return;
        }
        // The index and params are read before the target is removed, so the frame takes exactly
        // its place and size.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        frame.setTag(BadgeView.class);
        // Inside the frame the target keeps its own width and height, centred.
        frame.addView(target, new FrameLayout.LayoutParams(targetParams.width, targetParams.height, Gravity.CENTER));
        frame.addView(this);
        parent.addView(frame, index, targetParams);
    }
}
