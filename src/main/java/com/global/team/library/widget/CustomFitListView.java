/*
 * Makes a ListView measure to the full height of all its items instead of the height its parent
 * offers, while keeping the given width.
 */
package com.global.team.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 自定义内容能够自适应的ListView
 */
public class CustomFitListView extends ListView {
    public CustomFitListView(Context context) {
        super(context);
    }

    public CustomFitListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFitListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, since its top two
        // bits carry the mode. AT_MOST with that limit lets the list report the height its content
        // needs.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
