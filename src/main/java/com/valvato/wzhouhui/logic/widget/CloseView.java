/*
 * Draws a round close button: an outlined circle with an X inside, both stroked with one
 * anti-aliased paint whose colour and width are read once, at construction, from the closeview
 * styleable attributes.
 */
package com.valvato.wzhouhui.logic.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valvato.wzhouhui.R;

public class CloseView extends View {

    private Paint strokePaint;
    private int strokeWidth;
    private int color;

    public CloseView(Context context) {
        super(context);
        readAttributes(context, null);

    }

    public CloseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public CloseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }
    
    /**
     * Every constructor calls this, so the paint exists before the first draw. Index 1 gives the
     * colour, opaque black by default, and index 0 gives the stroke width as an integer, 1 by
     * default.
     */
    private void readAttributes(Context context, AttributeSet attrs) {

        strokePaint = new Paint();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.closeview);

        color = ta.getColor(1, 0xFF000000);
        strokeWidth = ta.getInt(0, 1);

        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        ta.recycle();
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // The radius comes from the width alone, less one stroke width, so the ring stays inside
        // the left and right edges; a view 100 wide with stroke 4 gets radius 46.
        int radius = getWidth()/2 - strokeWidth;

        // draw circle
        canvas.drawCircle(width / 2, height / 2, radius, strokePaint);

        // draw cross
        canvas.drawLine(width / 4, height / 4, width * 3 / 4, height * 3 / 4, strokePaint);
        // The diagonals join the quarter points, so in a 100 by 100 view they run from (25,25) to
        // (75,75) and from (75,25) to (25,75).
        canvas.drawLine(width * 3 / 4, height / 4, width / 4, height * 3 / 4, strokePaint);

    }
    
}
