/*
 * Draws the picture clipped to a centred circle, then strokes a white ring along the circle's edge
 * after the clip is lifted.
 */
package com.valvato.wzhouhui.logic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows its picture cut to a circle with a thin white ring round it (user avatars).
 */
public class CircleImageViewWhite extends ImageView {

    private final Path clip = new Path();
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageViewWhite(Context context) {
        this(context, null);
    }

    public CircleImageViewWhite(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(Color.WHITE);
        // The width is two density-independent pixels, so on a screen with density 3 the ring is 6
        // px wide.
        ring.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        // The ring is drawn after restore, so the clip does not cut it. A stroke is centred on its
        // path, so shrinking the radius by half the width keeps the ring inside the circle: radius
        // 40 and width 6 give a path at 37 that covers 34 to 40.
        canvas.drawCircle(cx, cy, radius - ring.getStrokeWidth() / 2, ring);
    }
}
