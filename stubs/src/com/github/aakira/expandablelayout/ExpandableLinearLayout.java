/* Stand-in for expandable-layout (com.github.aakira.expandablelayout, not on Maven Central; names as the app calls them): a vertical LinearLayout that opens to its children's height and closes to nothing, animated. */
package com.github.aakira.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

public class ExpandableLinearLayout extends LinearLayout implements ExpandableLayout {
    private static final int DURATION = 300;

    private TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private ExpandableLayoutListenerAdapter listener;
    private boolean expanded;
    private ValueAnimator animator;

    public ExpandableLinearLayout(Context context) {
        this(context, null);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setListener(ExpandableLayoutListenerAdapter listener) {
        this.listener = listener;
    }

    /** Opens or closes at once, without animation or listener calls. */
    public void setExpanded(boolean expanded) {
        if (animator != null) {
            animator.cancel();
        }
        this.expanded = expanded;
        setLayoutHeight(expanded ? ViewGroup.LayoutParams.WRAP_CONTENT : 0);
    }

    @Override
    public void toggle() {
        move(!expanded);
    }

    private void move(final boolean open) {
        if (animator != null) {
            animator.cancel();
        }
        int width = getWidth() > 0 ? getWidth() : ((View) getParent()) != null ? ((View) getParent()).getWidth() : 0;
        measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int from = getHeight();
        int to = open ? getMeasuredHeight() : 0;
        expanded = open;
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setLayoutHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                setLayoutHeight(open ? ViewGroup.LayoutParams.WRAP_CONTENT : 0);
                if (listener != null) {
                    if (open) {
                        // The library itself calls onPreOpen and onPreClose as the animation
                        // starts, before the height changes; this stub calls them only after it
                        // ends, and never after a cancel.
                        listener.onPreOpen();
                    } else {
                        listener.onPreClose();
                    }
                }
            }
        });
        animator.start();
    }

    private void setLayoutHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        setLayoutParams(params);
    }
}
