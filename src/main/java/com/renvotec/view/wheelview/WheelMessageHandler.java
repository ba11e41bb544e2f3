/*
 * Drives the wheel's scrolling: each message advances the wheel's Scroller, applies the change
 * since the last step through doScroll, and posts itself again until the scroller is done. The
 * message kind decides what follows: a finished scroll message calls snapToItem, and any other
 * kind calls stopScrolling. scrollAccumulator is shared with the gesture listener, which sets the
 * starting value.
 */
package com.renvotec.view.wheelview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs a WheelView's scroller step by step: each message moves the wheel by what the scroller
 * advanced; when it ends, a fling snaps to the nearest item and a snap ends the scrolling.
 */
class WheelMessageHandler extends Handler
{
    private static final int MESSAGE_SCROLL = 0;
    private static final int MIN_DELTA_FOR_SCROLLING = 1;

    private final WheelView wheel;

    WheelMessageHandler(WheelView wheel)
    {
        // Bound to the main looper, so doScroll runs on the UI thread whichever thread created the
        // handler.
        super(Looper.getMainLooper());
        this.wheel = wheel;
    }

    @Override
    public void handleMessage(Message msg)
    {
        wheel.scroller.computeScrollOffset();
        int currY = wheel.scroller.getCurrY();
        // The scroller's y runs opposite to the wheel, so the last value minus the current one is
        // the wheel's move.
        int delta = wheel.scrollAccumulator - currY;
        wheel.scrollAccumulator = currY;
        if (delta != 0)
        {
            wheel.doScroll(delta);
        }
        // The scroller can stop short of its end by a pixel; it is finished there.
        if (Math.abs(currY - wheel.scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING)
        {
            wheel.scroller.forceFinished(true);
        }
        if (!wheel.scroller.isFinished())
        {
            // The same message kind is sent again, so a snap stays a snap through all its steps.
            sendEmptyMessage(msg.what);
        }
        else if (msg.what == MESSAGE_SCROLL)
        {
            wheel.snapToItem();
        }
        else
        {
            wheel.stopScrolling();
        }
    }
}
