/*
 * Measures the list as tall as all its rows need, so a scrolling parent moves it as one block.
 */
package com.valvato.wzhouhui.logic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list inside a scrolling row: it takes the height of all its rows and does not scroll itself.
 */
public class NoSrollListView extends ListView {

    public NoSrollListView(Context context) {
        super(context);
    }

    public NoSrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoSrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This uses the largest size that fits beside the mode bits as an upper bound, so the
        // whole list is measured.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
