/*
 * Draws a close icon: a stroked circle filling the view's width, with an X through its centre.
 * Colour and stroke width are read from the closeview styleable by initAttributes, which every
 * constructor calls.
 */
package com.valvato.wzhouhui.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valvato.wzhouhui.R;

public class CloseView extends View {
    private int strokeWidth;
    private int color;
    private Paint paint;

    public CloseView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CloseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CloseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        paint = new Paint();
        // With the one-argument constructor attrs is null, so the defaults apply: black colour
        // (index 1) and stroke width 1 (index 0).
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.closeview);
        color = a.getColor(1, Color.BLACK);
        strokeWidth = a.getInt(0, 1);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        a.recycle();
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
        // The radius uses the width only and subtracts the full stroke; a width of 100 with stroke
        // 4 gives radius 46.
        int radius = getWidth() / 2 - strokeWidth;
        canvas.drawCircle(width / 2, height / 2, radius, paint);
        // The X spans the quarter to three-quarter points, e.g. (25,25) to (75,75) in a 100 px
        // view.
        canvas.drawLine(width / 4, height / 4, width * 3 / 4, height * 3 / 4, paint);
        canvas.drawLine(width * 3 / 4, height / 4, width / 4, height * 3 / 4, paint);
    }


}
