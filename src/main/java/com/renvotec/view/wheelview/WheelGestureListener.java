/*
 * Reads and writes WheelView's package-level state directly. A drag marks the wheel as scrolling
 * and moves it by the drag distance. A fling sets up the wheel's Scroller in absolute pixels, from
 * the wheel's current position, and schedules the handler steps that turn it.
 */
package com.renvotec.view.wheelview;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns drags on a WheelView into scrolling and flings into a scroll that runs on by itself.
 */
class WheelGestureListener extends GestureDetector.SimpleOnGestureListener
{
    private final WheelView wheel;

    WheelGestureListener(WheelView wheel)
    {
        this.wheel = wheel;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        // A touch stops a running scroll where it is.
        if (wheel.isScrolling)
        {
            wheel.scroller.forceFinished(true);
            wheel.cancelMessages();
            return true;
        }
        // When no scroll is running, the down event is left unconsumed.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        wheel.startScrolling();
        wheel.doScroll((int) -distanceY);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        int itemHeight = wheel.getItemHeight();
        // The fling starts from the wheel's absolute position, the item index times the item
        // height plus the partial offset; scrollAccumulator then holds the scroller's last y for
        // the handler. Example: item 3, height 50 and offset 10 start at 160.
        wheel.scrollAccumulator = wheel.currentItem * itemHeight + wheel.scrollOffset;
        // A cyclic wheel may travel without bound; otherwise y stays between 0 and the item count
        // times the item height.
        int maxY = wheel.isCyclic ? Integer.MAX_VALUE : wheel.adapter.getItemsCount() * itemHeight;
        int minY = wheel.isCyclic ? -maxY : 0;
        // The velocity is reversed to match the wheel's direction and halved to damp the fling.
        wheel.scroller.fling(0, wheel.scrollAccumulator, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
        wheel.scheduleScroll();
        return true;
    }
}
