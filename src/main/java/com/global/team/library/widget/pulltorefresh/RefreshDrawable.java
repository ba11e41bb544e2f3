/*
 * Draws a pull-to-refresh spinner, centred horizontally in its bounds and vertically in a gap
 * whose height, top, grows through moveBy. setPercent sets how far the ring is filled and turned
 * while pulling. start runs a frame loop until stop, and reset returns every value to zero.
 * Nothing is drawn while the gap or the percent is zero.
 */
package com.global.team.library.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;

import com.global.team.library.utils.common.DeviceUtils;

/**
 * The spinner of CustomPullToRefreshView, drawn in the gap above the pulled content: its ring
 * fills as the pull goes on (setPercent) and turns while refreshing (start/stop). A background,
 * an inner and an outer (turning) picture can replace the plain ring.
 */
public class RefreshDrawable extends Drawable implements Animatable {
    private static final long FRAME_DELAY = 16;
    private static final float DEGREES_PER_FRAME = 8f;

    private final CustomPullToRefreshView parent;
    private final Drawable background;
    private final Drawable inside;
    private final Drawable outside;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private float percent;
    private int top;
    private float rotation;
    private boolean running;

    /**
     * Reschedules itself only while running, so stop ends the loop even if a frame is already
     * queued. scheduleSelf goes through the drawable's Callback, so frames run only while a
     * callback is set. At 8 degrees every 16ms, a full turn takes 45 frames, about 720ms.
     */
    private final Runnable frame = new Runnable() {
        @Override public void run() {
            if (running) {
                rotation = (rotation + DEGREES_PER_FRAME) % 360f;
                invalidateSelf();
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
            }
        }
    };

    public RefreshDrawable(Context context, CustomPullToRefreshView parent, int resBg, int resIn, int resOut) {
        this.parent = parent;
        background = resBg == 0 ? null : ContextCompat.getDrawable(context, resBg);
        inside = resIn == 0 ? null : ContextCompat.getDrawable(context, resIn);
        outside = resOut == 0 ? null : ContextCompat.getDrawable(context, resOut);
        // The largest side of the spinner, 36dp in pixels; smaller gaps shrink it.
        size = DeviceUtils.dp2px(context, 36);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DeviceUtils.dp2px(context, 3));
        paint.setColor(0xFF888888);
    }

    public void setPercent(float percent, boolean invalidate) {
        // Clamped to 0..1, so an overshooting pull such as 1.4 draws a full ring. Passing
        // invalidate false updates the value without a redraw.
        this.percent = Math.max(0f, Math.min(1f, percent));
        if (invalidate) {
            invalidateSelf();
        }
    }

    /**
     * The content moved by offset pixels; the spinner keeps to the middle of the gap above it.
     */
    public void moveBy(int offset) {
        top += offset;
        invalidateSelf();
    }

    public void reset() {
        stop();
        percent = 0f;
        top = 0;
        rotation = 0f;
        invalidateSelf();
    }

    @Override public void start() {
        // The guard stops a second start from queuing a second frame loop, which would double the
        // speed.
        if (!running) {
            running = true;
            scheduleSelf(frame, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }

    @Override public void stop() {
        running = false;
        unscheduleSelf(frame);
    }

    @Override public boolean isRunning() {
        return running;
    }

    @Override public void draw(Canvas canvas) {
        if (top <= 0 || percent <= 0f) {
            return;
        }
        Rect bounds = getBounds();
        // Example at density 2: size 72px and a 50px gap give side 50, centred 25px below
        // bounds.top.
        int side = Math.min(size, top);
        int cx = bounds.centerX();
        int cy = bounds.top + top / 2;
        Rect box = new Rect(cx - side / 2, cy - side / 2, cx + side / 2, cy + side / 2);
        if (background != null) {
            background.setBounds(box);
            background.draw(canvas);
        }
        canvas.save();
        // While running, the animated angle is used. While pulling, the spinner turns with the
        // pull and makes a full turn at percent 1.
        canvas.rotate(running ? rotation : 360f * percent, cx, cy);
        if (outside != null) {
            outside.setBounds(box);
            outside.draw(canvas);
        } else {
            // Insets the arc by the stroke width so the stroke stays inside the box. The arc
            // starts at 12 o'clock and sweeps 360 * percent while pulling, or a fixed 270 while
            // running.
            float inset = paint.getStrokeWidth();
            canvas.drawArc(new RectF(box.left + inset, box.top + inset, box.right - inset, box.bottom - inset),
                    -90f, running ? 270f : 360f * percent, false, paint);
        }
        canvas.restore();
        // Drawn after restore, so the inner picture never turns. It grows with the pull: side 50
        // and percent 0.5 give inner 12, a 24px square.
        if (inside != null) {
            int inner = (int) (side / 2 * percent);
            inside.setBounds(cx - inner, cy - inner, cx + inner, cy + inner);
            inside.draw(canvas);
        }
    }

    /**
     * Alpha and colour filter reach only the paint of the plain ring, not the three pictures.
     */
    @Override public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
