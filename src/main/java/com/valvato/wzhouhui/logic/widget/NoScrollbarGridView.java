/*
 * Measures the grid as tall as all its rows need, and every constructor hides the vertical scroll
 * bar.
 */
package com.valvato.wzhouhui.logic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid inside a scrolling page: it takes the height of all its rows and shows no scroll bar.
 */
public class NoScrollbarGridView extends GridView {

    public NoScrollbarGridView(Context context) {
        super(context);
        setVerticalScrollBarEnabled(false);
    }

    public NoScrollbarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
    }

    public NoScrollbarGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This is the largest size a measure spec can hold, since the mode takes the top two bits.
        // With AT_MOST as the mode, the grid measures every row rather than one screenful.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
