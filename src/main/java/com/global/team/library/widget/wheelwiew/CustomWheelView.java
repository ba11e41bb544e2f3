/*
 * Draws a vertical picker: the adapter's item views are drawn one item height apart around the
 * current item, all shifted by scrollOffset, the pixels turned since the last item change. Touches
 * go through a GestureDetector, where drags call scrollBy directly and flings start the Scroller,
 * whose movement the scrollStep runnable feeds into scrollBy frame by frame. scrollBy turns each
 * whole item height of offset into a change of currentItem through setCurrentItem, which tells the
 * listeners. When a drag or fling ends between items, snapToItem animates the rest to the nearest
 * one. Touches do nothing until an adapter is set.
 */
package com.global.team.library.widget.wheelwiew;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.global.team.library.widget.wheelwiew.adapter.BaseWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: the adapter's items stacked one under another, the current one in the middle
 * between two lines. Dragging or flinging turns it; when it stops it settles on the nearest item
 * and the listeners hear of the change.
 */
public class CustomWheelView extends View {
    /**
     * Floor for the item height in dp, and the settling animation's length in milliseconds.
     */
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
    private static final int SNAP_DURATION = 300;

    private BaseWheelTextAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem;
    /**
     * Pixels the wheel is turned past currentItem, positive when the items move down; scrollBy
     * keeps it under one item height, and at the first or last item within half an item past the
     * end.
     */
    private int scrollOffset;
    /**
     * Cached by getItemHeight; 0 means not computed yet, and setViewAdapter does not reset it.
     */
    private int itemHeight;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    /**
     * Item views per index, handed back to the adapter for reuse and cleared when the adapter
     * changes.
     */
    private final SparseArray<View> itemViews = new SparseArray<View>();
    /**
     * Only passed to the adapter as the parent for inflating; the item views are never added to
     * it.
     */
    private final FrameLayout itemParent;
    private final Paint linePaint = new Paint();
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    /**
     * The scroller's y at the last step, so each step moves the wheel by the difference only.
     */
    private int lastScrollerY;

    /**
     * Runs once per animation frame while the scroller moves; the scroller runs opposite to the
     * wheel, so lastScrollerY - y turns its movement back into the wheel's direction.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                scrollBy(lastScrollerY - y);
                lastScrollerY = y;
                postOnAnimation(this);
            } else if (scrollOffset != 0) {
                snapToItem();
            }
        }
    };

    public CustomWheelView(Context context) {
        this(context, null);
    }

    public CustomWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemParent = new FrameLayout(context);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) {
                // A new touch stops a fling or snap in progress, so the finger takes over from
                // where the wheel is.
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                return true;
            }

            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous position minus the current one, so negating it moves
                // the items with the finger.
                scrollBy((int) -distanceY);
                return true;
            }

            @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling starts at 0 in the scroller's own coordinates, with bounds far beyond
                // reach; the wheel's ends are enforced by scrollBy instead.
                lastScrollerY = 0;
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postOnAnimation(scrollStep);
                return true;
            }
        });
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setViewAdapter(BaseWheelTextAdapter adapter) {
        viewAdapter = adapter;
        itemViews.clear();
        scrollOffset = 0;
        // Keeps the current index inside the new list, 0 for an empty one; the listeners are not
        // told of this change.
        if (adapter != null && currentItem >= adapter.getItemCount()) {
            currentItem = Math.max(0, adapter.getItemCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    public BaseWheelTextAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to index (kept within the items) and tells the listeners when it changes.
     */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemCount();
        // With no items nothing changes. Example: with 10 items, setCurrentItem(12) selects 9 and
        // setCurrentItem(-3) selects 0.
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, count - 1));
        // Clears any partial turn; scrollBy saves and restores the offset around its call to this
        // method.
        scrollOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Iterates over a copy so that a listener may add listeners while being told.
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemHeight() {
        // The first item is measured once with no size limits, and the larger of that and 40dp is
        // kept. Whatever is computed first stays, so a height computed before any items exist
        // stays at the floor.
        if (itemHeight == 0) {
            View first = getItemView(0);
            if (first != null) {
                first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = first.getMeasuredHeight();
            }
            int min = (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
            itemHeight = Math.max(itemHeight, min);
        }
        return itemHeight;
    }

    private View getItemView(int index) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemCount()) {
            return null;
        }
        // The adapter fills the view cached for this index, or builds a new one; the result is
        // cached for the next draw.
        View view = viewAdapter.getItemView(index, itemViews.get(index), itemParent);
        itemViews.put(index, view);
        return view;
    }

    /**
     * Turns the wheel by dy pixels (down is positive); whole items passed change the current item.
     */
    private void scrollBy(int dy) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemCount();
        if (count == 0) {
            return;
        }
        int height = getItemHeight();
        scrollOffset += dy;
        // Integer division truncates toward zero, so steps counts whole items in either direction.
        // Example: height 100, currentItem 5, offset 0 and dy 250 give steps 2, target 3 and an
        // offset of 50 left over.
        int steps = scrollOffset / height;
        int target = currentItem - steps;
        // Past the first item the wheel stops at index 0 and hangs down by at most half an item,
        // which snapToItem then pulls back; the last item works the same way upward.
        if (target < 0) {
            target = 0;
            scrollOffset = Math.min(scrollOffset, height / 2);
        } else if (target >= count) {
            target = count - 1;
            scrollOffset = Math.max(scrollOffset, -height / 2);
        } else {
            scrollOffset -= steps * height;
        }
        if (target != currentItem) {
            // setCurrentItem zeroes scrollOffset, so the remainder is saved and put back to keep
            // the drag continuous.
            int offset = scrollOffset;
            setCurrentItem(target);
            scrollOffset = offset;
        }
        invalidate();
    }

    /**
     * Moves the leftover offset to the nearest item boundary: up to half an item goes back to the
     * current item, more goes on to the neighbour. Example: height 100 and offset 30 run the
     * scroller to 30, turning the wheel back by 30. Offset 70 becomes -30, so the wheel moves 30
     * further, reaches 100 and steps to the previous item with offset 0.
     */
    private void snapToItem() {
        int height = getItemHeight();
        int offset = scrollOffset;
        if (Math.abs(offset) > height / 2) {
            offset += offset > 0 ? -height : height;
        }
        // The scroller restarts at 0, so scrollStep's first difference is measured from here.
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, offset, SNAP_DURATION);
        // A move of a pixel or less is applied at once with scrollBy(-scrollOffset), which brings
        // the offset to exactly 0, instead of being animated.
        if (Math.abs(offset) <= 1) {
            scrollBy(-scrollOffset);
            return;
        }
        postOnAnimation(scrollStep);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed, even when disabled or without an adapter, so parents never
        // receive it.
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        gestureDetector.onTouchEvent(event);
        // The detector sees the event first, so a fling started by this same up event leaves the
        // scroller running and skips the snap; scrollStep settles after the fling instead.
        if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
            snapToItem();
        }
        return true;
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height asks for visibleItems rows plus padding; the width is whatever the parent
        // allows.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || viewAdapter.getItemCount() == 0) {
            return;
        }
        int height = getItemHeight();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // centerTop is the top of the middle row, between the two lines drawn last.
        int centerTop = (getHeight() - height) / 2;
        // One extra item is drawn past each edge so items sliding in are already there. Example: 5
        // visible items give half 3, so indices current-3 to current+3 are drawn, and indices
        // outside the list are skipped.
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View view = getItemView(i);
            if (view == null) {
                continue;
            }
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
            // Each row sits one item height from its neighbour, and all rows move together by
            // scrollOffset.
            int top = centerTop + (i - currentItem) * height + scrollOffset;
            canvas.save();
            canvas.translate(getPaddingLeft(), top);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + height, getWidth(), centerTop + height, linePaint);
    }
}
