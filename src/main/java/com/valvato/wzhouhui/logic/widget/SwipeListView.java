/*
 * On ACTION_DOWN it records which row the gesture may open. Once a move is mostly sideways and
 * beyond the touch slop, it takes the events from the children and scrolls that row's content by
 * the finger's travel. On release it snaps the row fully open when more than half of the right
 * view shows, and shuts it otherwise. openedRow keeps the open row across gestures, and other
 * gestures reach the list as usual.
 */
package com.valvato.wzhouhui.logic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.valvato.wzhouhui.R;

/**
 * A list whose rows open to the left by a swipe, showing the row's right-hand view (R.id.item_right,
 * e.g. a delete button, laid out beyond its parent's right edge: the parent is what scrolls). One row is
 * open at a time; a tap elsewhere or closeOpenedItem() closes it.
 */
public class SwipeListView extends ListView {

    private final int touchSlop;
    private float downX, downY;
    private View touchedRow;
    private View openedRow;
    /**
     * swiping is only set after isHorizontalSwipe, which requires touchedRow, so touchedRow is
     * never null while swiping is true.
     */
    private boolean swiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean hasOpenedItem() {
        return openedRow != null;
    }

    public void closeOpenedItem() {
        if (openedRow != null) {
            openedRow.scrollTo(0, 0);
            openedRow = null;
        }
    }

    private int rightWidth(View row) {
        View right = row == null ? null : row.findViewById(R.id.item_right);
        return right == null ? 0 : right.getWidth();
    }

    /** What a swipe scrolls: the parent of the row's item_right, which lies beyond its right edge until then. */
    private static View swiped(View row) {
        View right = row == null ? null : row.findViewById(R.id.item_right);
        return right == null ? row : (View) right.getParent();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            int position = pointToPosition((int) downX, (int) downY);
            // pointToPosition gives an adapter position, while getChildAt wants an index among the
            // shown rows, so the first visible position is subtracted.
            touchedRow = position == INVALID_POSITION ? null : swiped(getChildAt(position - getFirstVisiblePosition()));
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            swiping = true;
            // Intercepting cancels the gesture in the child and sends the rest of it to
            // onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // A move counts as sideways when its horizontal travel since the down event is beyond the
        // slop and larger than its vertical travel.
        return touchedRow != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swiping) {
            // A swipe can also start here, when no child took the down event and the list receives
            // the moves itself.
            if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
                swiping = true;
            } else {
                return super.onTouchEvent(ev);
            }
        }
        int width = rightWidth(touchedRow);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (openedRow != null && openedRow != touchedRow) {
                    closeOpenedItem();
                }
                // The offset counts from where the row stood when the gesture began, and the
                // result is held between 0 and width. With width 200, an open row dragged 50 px
                // right scrolls to 150, and a closed row dragged 120 px left scrolls to 120.
                int base = touchedRow == openedRow ? width : 0;
                int x = (int) Math.max(0, Math.min(width, base + downX - ev.getX()));
                touchedRow.scrollTo(x, 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                // The row snaps at half the width: 120 of 200 opens it fully, and 90 closes it. A
                // row without item_right has width 0 and always closes.
                if (width > 0 && touchedRow.getScrollX() > width / 2) {
                    touchedRow.scrollTo(width, 0);
                    openedRow = touchedRow;
                } else {
                    touchedRow.scrollTo(0, 0);
                    if (openedRow == touchedRow) {
                        openedRow = null;
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
