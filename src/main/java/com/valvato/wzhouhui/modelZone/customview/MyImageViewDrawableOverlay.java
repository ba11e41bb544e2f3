/*
 * Adds label press tracking to the zoomable ImageViewTouch. Labels are registered with addLabel;
 * onLabelPressed records the pressed label and the time, and from then on this view consumes every
 * touch event until the press ends. On ACTION_UP the held time picks the callback, after which
 * zoom and tap handling go back to the superclass.
 */
package com.valvato.wzhouhui.modelZone.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valvato.wzhouhui.modelZone.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo layer of the editor, under the labels. A press that starts on a label (onLabelPressed)
 * ends as a click on it, or as a request to remove it when held for a long press.
 */
public class MyImageViewDrawableOverlay extends ImageViewTouch {
    private static final long LONG_PRESS_MS = 800;

    public interface DrawableEventListener {
        void onDown(MyHighlightView view);

        void onFocusChange(MyHighlightView view, MyHighlightView otherView);

        void onMove(MyHighlightView view);

        void onClick(MyHighlightView view);

        void onLabelClick(LabelView label);

        void onLabelRemove(LabelView label);
    }

    private final List<LabelView> labels = new ArrayList<LabelView>();
    private DrawableEventListener drawableListener;
    private LabelView pressedLabel;
    private long pressedAt;

    public MyImageViewDrawableOverlay(Context context) {
        super(context);
    }

    public MyImageViewDrawableOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDrawableEventListener(DrawableEventListener listener) {
        drawableListener = listener;
    }

    public float getmLastMotionScrollX() {
        return mLastMotionScrollX;
    }

    public float getmLastMotionScrollY() {
        return mLastMotionScrollY;
    }

    public void addLabel(LabelView label) {
        labels.add(label);
    }

    public void removeLabel(LabelView label) {
        labels.remove(label);
        // Clearing the press here keeps a removed label from being reported by the ACTION_UP of a
        // press already under way.
        if (pressedLabel == label) {
            pressedLabel = null;
        }
    }

    public void onLabelPressed(LabelView label, float rawX, float rawY) {
        // A label never passed to addLabel is ignored, so pressing it leaves the current state
        // unchanged.
        if (labels.contains(label)) {
            pressedLabel = label;
            pressedAt = System.currentTimeMillis();
        }
    }

    @Override
    protected void onSingleTap() {
        if (drawableListener != null) {
            // The listener hears of the tap first, with no item, before the superclass handles it.
            drawableListener.onClick(null);
        }
        super.onSingleTap();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pressedLabel != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP) {
                LabelView label = pressedLabel;
                pressedLabel = null;
                if (drawableListener != null) {
                    // Example: pressed at 1000 ms and released at 1900 ms gives 900, at least 800,
                    // so the label is removed; released at 1500 ms gives 500 and counts as a
                    // click.
                    if (System.currentTimeMillis() - pressedAt >= LONG_PRESS_MS) {
                        drawableListener.onLabelRemove(label);
                    } else {
                        drawableListener.onLabelClick(label);
                    }
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                pressedLabel = null;
            }
            // Returning true, also for ACTION_CANCEL, keeps these events away from the zoom
            // handling while a label is pressed.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
