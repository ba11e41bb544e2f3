/*
 * Draws a horizontal divider band below every visible row of a RecyclerView. getItemOffsets
 * reserves dividerHeight dp under each child, and onDrawOver paints that strip in the background
 * color, so the band fills exactly the space the offset leaves.
 */
package com.valvato.wzhouhui.modelZone.adapter.holder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DisplayUtils;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Context context;
    private Paint paint;
    /**
     * Thickness in dp; both methods convert it with dipToPx, so they agree on the pixel size.
     */
    private int dividerHeight;

    public DividerItemDecoration(Context context, int height) {
        super();
        this.context = context;
        this.dividerHeight = height;
        if (paint == null) {
            paint = new Paint();
            // Without a context the paint keeps Paint's default color.
            if (context != null) {
                paint.setColor(context.getResources().getColor(R.color.background_quanju));
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        int left = parent.getPaddingLeft();
        // The band spans the parent's width inside its left and right padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the child's bottom margin, where the reserved offset begins.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + DisplayUtils.dipToPx(context, dividerHeight);
            c.drawRect(left, top, right, bottom, paint);
        }
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(0, 0, 0, DisplayUtils.dipToPx(context, dividerHeight));
    }
}
