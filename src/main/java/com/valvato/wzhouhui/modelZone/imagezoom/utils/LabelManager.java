/*
 * Static helpers that show a LabelView inside a container at a given position and register it with
 * a drawable overlay, take it out of both again, and scale lengths to a 1242-pixel-wide reference.
 * addLabel places the label before binding it, so the overlay only learns of a label already in
 * the container; removeLabel undoes the two steps. A process-wide list of highlight views is
 * shared by all callers and emptied by clearHighlights.
 */
package com.valvato.wzhouhui.modelZone.imagezoom.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.modelZone.customview.LabelView;
import com.valvato.wzhouhui.modelZone.customview.MyHighlightView;
import com.valvato.wzhouhui.modelZone.customview.MyImageViewDrawableOverlay;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LabelManager {
    /**
     * CopyOnWriteArrayList lets readers iterate while the list is cleared or added to, without
     * ConcurrentModificationException.
     */
    private static List<MyHighlightView> highlightViews = new CopyOnWriteArrayList<>();

    public static void clearHighlights() {
        highlightViews.clear();
    }

    public static void addLabel(final MyImageViewDrawableOverlay overlay, ViewGroup container, final LabelView labelView, int x, int y) {
        placeLabel(container, labelView, x, y);
        bindLabel(overlay, labelView);
    }

    private static void placeLabel(ViewGroup container, LabelView labelView, int x, int y) {
        labelView.showAt(container, x, y);
    }


    public static void removeLabel(MyImageViewDrawableOverlay overlay, ViewGroup container, LabelView labelView) {
        container.removeView(labelView);
        overlay.removeLabel(labelView);
    }


    // Converts a length to a 1242-pixel-wide reference width; falls back to the screen width
    public static int scaleForScreen(float f, float screenWidth) {
        if (screenWidth <= 0) {
            screenWidth = AppContext.getApp().getScreenWidth();
        }
        // The ratio is computed in float and then truncated by the cast. With screenWidth 1080 and
        // f 100, 1242 / 1080 = 1.15, which gives 115.
        return (int) (1242 / screenWidth * f);
    }

    private static void bindLabel(final MyImageViewDrawableOverlay overlay, final LabelView labelView) {
        overlay.addLabel(labelView);
        labelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is forwarded, with raw screen coordinates, to tell the overlay
                // which label was pressed. Returning false leaves the event unconsumed, so the
                // view's own touch handling still runs.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        overlay.onLabelPressed(labelView, event.getRawX(), event.getRawY());
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

    }
}
