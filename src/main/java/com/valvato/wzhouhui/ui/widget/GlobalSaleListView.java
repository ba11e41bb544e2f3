/*
 * Makes a ListView take the height of all its rows, leaving none to scroll inside it; width
 * measuring is unchanged.
 */
package com.valvato.wzhouhui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class GlobalSaleListView extends ListView {

	public GlobalSaleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Integer.MAX_VALUE >> 2，以 AT_MOST 模式测量高度，使列表完整展开
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting keeps the size inside a MeasureSpec's 30 size bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
