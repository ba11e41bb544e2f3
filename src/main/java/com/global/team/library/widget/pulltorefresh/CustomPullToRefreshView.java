/*
 * Lets the user pull the content child down to start a refresh, with a RefreshDrawable shown in an
 * ImageView that this view adds as a child of its own. onInterceptTouchEvent starts a drag once
 * the finger moves down past the touch slop while the content cannot scroll up. onTouchEvent turns
 * half the finger distance into a damped offset and applies it through moveContentBy, which moves
 * the content and the drawable together and records offsetTop. On release, a pull past
 * totalDragDistance enters the refreshing state; any shorter pull animates the content back to the
 * top. The offset and percent fields, with their start copies, carry state between the touch code,
 * the two animations and onLayout.
 */
package com.global.team.library.widget.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.global.team.library.R;
import com.global.team.library.utils.common.DeviceUtils;

/**
 * ptrefresh view
 *
 */
public class CustomPullToRefreshView extends ViewGroup {
    /**
     * animation duration in milliseconds
     */
    private static final long DefaultAnimationDuration = 1000;
    /**
     * listener
     */
    private PullRefreshListener refreshListener;
    /**
     * Called from animationListener, which is attached only to animateToStart, so it fires each
     * time the content finishes returning to the top.
     */
    private RefresherHiddenListener refresherHiddenListener;
    /**
     * ptrefresh state
     */
    private boolean refreshing;
    /**
     * child content view
     */
    private View contentView;
    /**
     * Created in the constructor and added before any inflated children. It is laid out unshifted
     * over the padded area, and both animations are started on it.
     */
    private ImageView refreshView;
    /**
     * decelerate interpolator
     */
    private Interpolator decelerateInterpolator;
    /**
     * touch slop
     */
    private int touchSlop;
    /**
     * current content view offsetTop,start offsetTop before animate
     */
    private int offsetTop, startOffsetTop;
    /**
     * total drag distance and Current drag distance percent,start drag percent before animate
     */
    private int totalDragDistance;
    /**
     * Pull distance over totalDragDistance, where 1 is exactly the trigger distance. For example,
     * with totalDragDistance 300 px, a finger move of 420 px gives overscrollTop 210 and
     * dragPercent 0.7.
     */
    private float dragPercent, startDragPercent;
    /**
     * id of the pointer being tracked while dragging
     */
    private int activePointerId;
    /**
     * Set in onInterceptTouchEvent once a downward move passes touchSlop; while it is true,
     * interception returns true and onTouchEvent drives the pull.
     */
    private boolean isBeingDragged;
    /**
     * initial down y position
     */
    private float initialMotionY;
    /**
     * flag that controls whether should send notification to {@link PullRefreshListener}
     */
    private boolean shouldNotifyListener;
    /**
     * Replaced by setRefresherDrawables; every content move is mirrored to it through setPercent
     * and moveBy.
     */
    private RefreshDrawable refreshDrawable;
    /**
     * Animation:scroll content view to refresh position
     */
    private final Animation animateToRefresh = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Moves linearly from startOffsetTop to totalDragDistance, e.g. start 400 and distance
            // 300 at time 0.5 give 350. The offset is taken against the current top because
            // moveContentBy moves by a delta.
            int targetTop = (int) ((totalDragDistance - startOffsetTop) * interpolatedTime) + startOffsetTop;
            int offset = targetTop - contentView.getTop();
            // Percent runs from startDragPercent at time 0 to exactly 1 at time 1.
            dragPercent = startDragPercent - (startDragPercent - 1) * interpolatedTime;
            refreshDrawable.setPercent(dragPercent, false);
            moveContentBy(offset, false);
        }
    };
    /**
     * Animation:scroll content view to normal position
     */
    private final Animation animateToStart = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            moveSpinnerToPercent(interpolatedTime);
        }
    };
    /**
     * Only animateMoveToStart attaches this listener, so the end callback runs only after a return
     * to the top.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            refreshDrawable.stop();
            // Re-reads the real top so that the next gesture or layout starts from where the
            // animation left the content.
            offsetTop = contentView.getTop();
            if (null != refresherHiddenListener) {
                refresherHiddenListener.onRefresherHidden();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Simple constructor
     *
     * @param context - The context of the application
     */
    public CustomPullToRefreshView(Context context) {
        this(context, null);
    }

    /**
     * Constructor used when inflating the view from XML.
     *
     * @param context
     * @param attrs
     */
    public CustomPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Missing attributes leave each resource id at 0 before it is passed to RefreshDrawable.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ptrefresh);
        int res1 = 0, res2 = 0, res3 = 0;
        if (null != ta) {
            res1 = ta.getResourceId(R.styleable.ptrefresh_loadingBackground, 0);
            res2 = ta.getResourceId(R.styleable.ptrefresh_loadingInside, 0);
            res3 = ta.getResourceId(R.styleable.ptrefresh_loadingOutside, 0);
            ta.recycle();
        }
        decelerateInterpolator = new DecelerateInterpolator(2f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // One distance serves as both the pull needed to trigger a refresh and the resting offset
        // while refreshing.
        totalDragDistance = DeviceUtils.dp2px(context, 120);
        refreshView = new ImageView(context);
        // Safe to run before any content child exists: refreshing starts false, so the
        // setRefreshing(false) inside returns without touching contentView.
        setRefresherDrawables(res1, res2, res3);
        addView(refreshView);
        setWillNotDraw(false);
    }

    /**
     * Leaves the refreshing state first, which starts the return animation with the old drawable
     * when a refresh was showing, then swaps in the new drawable.
     */
    public void setRefresherDrawables(int resBg, int resIn, int resOut) {
        setRefreshing(false);
        refreshDrawable = new RefreshDrawable(getContext(), this, resBg, resIn, resOut);
        refreshView.setImageDrawable(refreshDrawable);
    }

    public void resetRefreshAnimation() {
        if (null != refreshDrawable) {
            refreshDrawable.reset();
        }
    }

    public void setOnRefresherHiddenListener(RefresherHiddenListener listener) {
        this.refresherHiddenListener = listener;
    }

    public int getTotalDragDistance() {
        return totalDragDistance;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        if (contentView != null) {
            // Both children get the exact padded size, so the refresh image covers the same area
            // that the content does at rest.
            int wMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingRight() - getPaddingLeft(),
                    MeasureSpec.EXACTLY);
            int hMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                    MeasureSpec.EXACTLY);
            contentView.measure(wMeasureSpec, hMeasureSpec);
            refreshView.measure(wMeasureSpec, hMeasureSpec);
        }
    }

    /**
     * Picks the last child that is not refreshView, so with several content children the last one
     * wins. It runs only while contentView is null, so children added later are never picked up.
     */
    private void ensureTarget() {
        if (null == contentView && getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != refreshView)
                    contentView = child;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled() || canChildScrollUp() || refreshing)
            return false;
        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A zero offset moves nothing; the call only re-syncs offsetTop with the content's
                // current top.
                moveContentBy(0, true);//reset
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                isBeingDragged = false;
                final float initialMotionY = getMotionEventY(event, activePointerId);
                // -1 is the not-found value from getMotionEventY.
                if (initialMotionY == -1) {
                    return false;
                }
                this.initialMotionY = initialMotionY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (activePointerId == -1) {
                    return false;
                }
                final float y = getMotionEventY(event, activePointerId);
                if (y == -1) {
                    return false;
                }
                final float yDiff = y - this.initialMotionY;
                // Only a downward move larger than the slop starts a drag; upward moves leave the
                // flag false.
                if (yDiff > touchSlop && !isBeingDragged) {
                    isBeingDragged = true;
                }
                break;
            case MotionEventCompat.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                activePointerId = -1;
                break;
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consume;
        if (!isBeingDragged) {
            consume = super.onTouchEvent(event);
        } else {
            consume = true;
            final int actionMasked = MotionEventCompat.getActionMasked(event);
            int pointerIndex;
            switch (actionMasked) {
                case MotionEvent.ACTION_MOVE:
                    try {
                        pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
                        if (pointerIndex < 0) {
                            return false;
                        }
                        final float y = MotionEventCompat.getY(event, pointerIndex);
                        // Halving the finger distance gives the pull its resistance.
                        float overscrollTop = (y - initialMotionY) * 0.5f;
                        dragPercent = overscrollTop / totalDragDistance;
                        // A finger dragged back above the start point returns without moving
                        // anything.
                        if (dragPercent < 0) {
                            return false;
                        }
                        float boundedDragPercent = Math.min(1f, Math.abs(dragPercent));
                        float extraOS = Math.abs(overscrollTop) - totalDragDistance;
                        float slingshotDist = totalDragDistance;
                        // Damping: the overshoot past totalDragDistance is capped at twice that
                        // distance, then mapped through 2(p/4 − (p/4)²). With distance 300 and
                        // overscrollTop 450, extraOS is 150, p is 0.5, tension is 0.219 and
                        // extraMove is 33, so targetY is 332. At the cap, p is 2 and extraMove is
                        // 75, so the content stops at 1.25 times the distance.
                        float tensionSlingshotPercent = Math.max(0, Math.min(extraOS, slingshotDist * 2) / slingshotDist);
                        float tensionPercent = (float) ((tensionSlingshotPercent / 4) - Math.pow((tensionSlingshotPercent / 4), 2)) * 2f;
                        float extraMove = slingshotDist * tensionPercent / 2;
                        int targetY = (int) ((slingshotDist * boundedDragPercent) + extraMove);
                        refreshDrawable.setPercent(dragPercent, true);
                        // moveContentBy expects a delta, so the current offset is subtracted from
                        // the absolute target.
                        moveContentBy(targetY - offsetTop, true);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Release uses the same half distance: past totalDragDistance starts a
                    // notifying refresh, anything shorter animates back, and the last dragPercent
                    // sets that animation's length.
                    if (activePointerId != -1) {
                        try {
                            pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
                            final float dis = MotionEventCompat.getY(event, pointerIndex);
                            float overscrollTop = (dis - initialMotionY) * 0.5f;
                            isBeingDragged = false;
                            if (overscrollTop > totalDragDistance) {
                                updateRefreshing(true, true /* notify */);
                            } else {
                                refreshing = false;
                                animateMoveToStart();
                            }
                            activePointerId = -1;
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                    return false;
                case MotionEventCompat.ACTION_POINTER_DOWN:
                    // The newest finger becomes the tracked pointer.
                    activePointerId = MotionEventCompat.getPointerId(event, MotionEventCompat.getActionIndex(event));
                    break;
                case MotionEventCompat.ACTION_POINTER_UP:
                    onSecondaryPointerUp(event);
                    break;
            }
        }
        return consume;
    }

    private void animateMoveToStart() {
        startOffsetTop = offsetTop;
        startDragPercent = dragPercent;
        // Duration scales with the pull: percent 0.5 gives 500 ms, 1 gives 1000 ms and 0 gives 0
        // ms.
        long animationDuration = Math.abs((long) (DefaultAnimationDuration * startDragPercent));
        animateToStart.reset();
        animateToStart.setDuration(animationDuration);
        animateToStart.setInterpolator(decelerateInterpolator);
        animateToStart.setAnimationListener(animationListener);
        refreshView.clearAnimation();
        refreshView.startAnimation(animateToStart);
    }

    private void animateToRefreshPosition() {
        startOffsetTop = offsetTop;
        startDragPercent = dragPercent;
        animateToRefresh.reset();
        animateToRefresh.setDuration(DefaultAnimationDuration);
        animateToRefresh.setInterpolator(decelerateInterpolator);
        refreshView.clearAnimation();
        refreshView.startAnimation(animateToRefresh);
        // The listener hears about it only when shouldNotifyListener is set, that is only for a
        // refresh started by the swipe and not by setRefreshing.
        if (this.refreshing) {
            refreshDrawable.start();
            if (shouldNotifyListener && null != refreshListener) {
                refreshListener.onRefresh();
            }
        } else {
            refreshDrawable.stop();
            animateMoveToStart();
        }
        // The top is read before the animation has run any frame, and bottom padding equal to the
        // resting shift is added so the content's bottom edge, pushed below this view, is padding.
        // moveSpinnerToPercent shrinks that padding back down.
        offsetTop = contentView.getTop();
        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), totalDragDistance);
    }

    private void moveSpinnerToPercent(float percent) {
        // Percent runs from 0 to 1, so the top goes from startOffsetTop to 0; for example, a start
        // of 300 at 0.25 gives 225, with dragPercent at three quarters of its start value.
        int targetTop = startOffsetTop - (int) (startOffsetTop * percent);
        float targetPercent = startDragPercent * (1 - percent);
        int offset = targetTop - contentView.getTop();
        dragPercent = targetPercent;
        refreshDrawable.setPercent(dragPercent, true);
        // Bottom padding follows the remaining offset and reaches 0 when the content is back at
        // the top.
        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), targetTop);
        moveContentBy(offset, false);
    }

    /**
     * Set the listener to be notified when a refresh is triggered via the swipe
     * gesture.
     */
    public void setOnRefreshListener(PullRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Notify the widget that refresh state has changed. Do not call this when
     * refresh is triggered by a swipe gesture.
     *
     * @param refreshing Whether or not the view should show refresh progress.
     */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing != refreshing) {
            updateRefreshing(refreshing, false /* notify */);
        }
    }

    private void updateRefreshing(boolean refreshing, boolean notify) {
        // No-op when the state is unchanged; otherwise it records whether this change should reach
        // the refresh listener.
        if (this.refreshing != refreshing) {
            shouldNotifyListener = notify;
            // Looks up the content here because this can be called before the first measure.
            ensureTarget();
            this.refreshing = refreshing;
            if (this.refreshing) {
                refreshDrawable.setPercent(1f, true /* animate */);
                animateToRefreshPosition();
            } else {
                animateMoveToStart();
            }
        }
    }

    /**
     * When the lifted finger is the tracked one, tracking moves to index 0 or 1, whichever is not
     * being lifted.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

    /**
     * Returns -1 when the pointer is absent from the event, so a real y of exactly -1 looks the
     * same as a missing pointer.
     */
    private float getMotionEventY(MotionEvent event, int activePointerId) {
        final int index = MotionEventCompat.findPointerIndex(event, activePointerId);
        if (index < 0) {
            return -1;
        }
        return MotionEventCompat.getY(event, index);
    }

    /**
     * Moves by a relative amount and shifts the drawable by the same delta, so the two stay
     * aligned. offsetTop is always re-read from the content afterwards. An explicit invalidate is
     * requested only below API level 11.
     */
    private void moveContentBy(int offset, boolean invalidate) {
        contentView.offsetTopAndBottom(offset);
        refreshDrawable.moveBy(offset);
        offsetTop = contentView.getTop();
        if (invalidate && Build.VERSION.SDK_INT < 11) {
            invalidate();
        }
    }

    private boolean canChildScrollUp() {
        boolean result = false;
        // Below API 14, a list counts as scrolled when its first visible item is past position 0
        // or its first child sits above its top padding; any other view checks scrollY. From API
        // 14 on, the support call asks whether the view can scroll upward.
        if (Build.VERSION.SDK_INT < 14) {
            if (contentView instanceof AbsListView) {
                AbsListView absListView = (AbsListView) contentView;
                result = absListView.getChildCount() > 0 && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
            } else {
                result = contentView.getScrollY() > 0;
            }
        } else {
            result = ViewCompat.canScrollVertically(contentView, -1);
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        try {
            ensureTarget();
            if (null == contentView)
                return;
            int height = getMeasuredHeight();
            int width = getMeasuredWidth();
            int left2 = getPaddingLeft();
            int top2 = getPaddingTop();
            int right2 = getPaddingRight();
            int bottom2 = getPaddingBottom();
            // The content is shifted down by offsetTop so that a relayout keeps the current drag
            // or refresh position, while the refresh image stays unshifted.
            contentView.layout(left2, offsetTop + top2, left2 + width - right2, top2 + height - bottom2 + offsetTop);
            refreshView.layout(left2, top2, left2 + width - right2, top2 + height - bottom2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Classes that wish to be notified when the swipe gesture correctly
     * triggers refresh should implement this interface.
     */
    public interface PullRefreshListener {
        public void onRefresh();
    }

    public interface RefresherHiddenListener {
        public void onRefresherHidden();
    }

}
