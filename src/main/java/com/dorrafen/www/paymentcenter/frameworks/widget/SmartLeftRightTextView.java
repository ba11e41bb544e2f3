/*
 * After every layout pass, measures the current text with a new Paint at the view's text size,
 * adds the horizontal padding, and right-aligns the text if the total is narrower than the
 * measured width; otherwise it left-aligns it.
 */
package com.dorrafen.www.paymentcenter.frameworks.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 默认内容在左边，如果内容实际的长度小于文本的width则内容在右边。
 *
 */
public class SmartLeftRightTextView extends TextView {

    public SmartLeftRightTextView(Context context) {
        super(context);
    }

    public SmartLeftRightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only the text size is copied to this paint, so the measurement uses the default
        // typeface.
        Paint paint = new Paint();
        Log.d("", "textSize:" + this.getTextSize());
        paint.setTextSize(this.getTextSize());
        float width = paint.measureText(getText().toString());
        Log.d("", "width:" + width);
        width += getPaddingLeft() + getPaddingRight();
        Log.d("", "width:" + width);
        Log.d("", "getMeasuredWidth:" + this.getMeasuredWidth());

        // 小于的情况下则内容显示在右边
        if (width < this.getMeasuredWidth()) {
            Log.d("", "gravity:right");
            setGravity(Gravity.RIGHT);
        } else {
            Log.d("", "gravity:left");
            setGravity(Gravity.LEFT);
        }
    }
}
