/*
 * GridView that measures tall enough to show every item instead of scrolling its own content.
 */
package com.valvato.wzhouhui.logic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MultiGridView extends GridView {

	public MultiGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiGridView(Context context) {
		super(context);
	}
	
	public MultiGridView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	/**
	 * The size is shifted right by two because MeasureSpec keeps its mode in the top two bits, and
	 * a larger size would spill into the mode.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // 不限制高度，使网格完整展开所有项
	    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
	            MeasureSpec.AT_MOST);
	    super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
