/*
 * Wraps children into rows left to right, starting a new row when the next child's width plus
 * margins would pass the width inside the padding. onMeasure sums row widths and heights to size
 * the view. onLayout repeats the same wrap rule to fill the three parallel row lists, then places
 * the rows, shifting the whole block by the container gravity and each child inside its row by its
 * own LayoutParams gravity. Both passes must keep the same wrap rule, or rows sized in onMeasure
 * will differ from rows laid out.
 */
package com.valvato.wzhouhui.modelZone.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(14)
public class FlowLayout extends ViewGroup {
    /**
     * Holds both a horizontal and a vertical part; it moves the whole block of rows, not single
     * children.
     */
    private int gravity;
    /**
     * lineViews, lineHeights and lineOffsets are filled together in onLayout, so index i in each
     * refers to the same row.
     */
    private final List<List<View>> lineViews;
    private final List<Integer> lineHeights;
    private final List<Integer> lineOffsets;

    protected ViewGroup.LayoutParams generateDefaultLayoutParams()
    {
        return createDefaultLayoutParams();
    }

    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        return createLayoutParams(attrs);
    }

    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
    {
        return createLayoutParams(p);
    }

    /**
     * Params of any other class are turned into FlowLayout.LayoutParams by ViewGroup through
     * generateLayoutParams(p), so the casts in onMeasure and onLayout hold.
     */
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p)
    {
        return p instanceof LayoutParams;
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Default is start or left plus top, so rows pack into the top-left corner until
        // setGravity changes it.
        this.gravity = (isRtlSupported() ? Gravity.START : Gravity.LEFT) | Gravity.TOP;
        this.lineViews = new ArrayList();
        this.lineHeights = new ArrayList();
        this.lineOffsets = new ArrayList();

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.FlowLayout_new,defStyle,0);
        try {
            // Reads the first styleable attribute; only values above 0 reach setGravity, so an
            // absent attribute (-1) keeps the default.
            int index = a.getInt(0, -1);
            if (index > 0)
                setGravity(index);
        } finally {
            a.recycle();
        }
    }

    public FlowLayout(Context context)
    {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Each child is measured twice: measureChildWithMargins first, then child.measure with specs
     * built here, and the second call decides the size used.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int maximumWidth = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int maximumHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        int height = getPaddingTop() + getPaddingBottom();
        int rowWidth = 0;
        int rowHeight = 0;

        int count = getChildCount();
        int lastIdx = count - 1;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            boolean endOfRow = i == lastIdx;

            if (child.getVisibility() == View.GONE) {
                if (endOfRow) {
                    width = Math.max(width, rowWidth);
                    height += rowHeight;
                }

                continue;
            }

            // The rowWidth and height passed here count as already used space; the result is
            // replaced by the explicit measure below.
            measureChildWithMargins(child, widthMeasureSpec, rowWidth, heightMeasureSpec, height);

            LayoutParams params = (LayoutParams)child.getLayoutParams();

            int childMeasureWidth = 0;
            int childMeasureHeight = 0;
            int childMeasureWidthMode = 0;
            int childMeasureHeightMode = View.MeasureSpec.UNSPECIFIED;

            // MATCH_PARENT takes the full inner width minus margins exactly; a fixed width is
            // exact; WRAP_CONTENT is capped at the inner width.
            if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                childMeasureWidth = maximumWidth - params.leftMargin - params.rightMargin;
                childMeasureWidthMode = MeasureSpec.EXACTLY;
            }else if (params.width >= 0) {
                childMeasureWidth = params.width;
                childMeasureWidthMode = MeasureSpec.EXACTLY;
            }else {
                childMeasureWidth = maximumWidth;
                childMeasureWidthMode = MeasureSpec.AT_MOST;
            }

            if (params.height >= 0) {
                childMeasureHeight = params.height;
                childMeasureHeightMode = MeasureSpec.EXACTLY;
            }else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childMeasureHeight = 0;
                childMeasureHeightMode = MeasureSpec.UNSPECIFIED;
            }else {
                childMeasureHeight = maximumHeight;
                childMeasureHeightMode = MeasureSpec.AT_MOST;
            }

            child.measure(
                    MeasureSpec.makeMeasureSpec(childMeasureWidth,
                            childMeasureWidthMode),
                    MeasureSpec.makeMeasureSpec(childMeasureHeight,
                            childMeasureHeightMode));

            int childWidth = child.getMeasuredWidth() +
                    params.leftMargin+ params.rightMargin;

            // The row being filled is closed and this child opens the next one. Example: inner
            // width 300 and children of 120, 120 and 100 give rows of 240 and 100. A child wider
            // than the inner width joins an empty row and sits alone in it, since closing an empty
            // row adds nothing.
            if (rowWidth + childWidth > maximumWidth) {
                width = Math.max(width, rowWidth);
                height += rowHeight;

                rowWidth = childWidth;
                rowHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            } else {
                rowWidth += childWidth;

                int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
                rowHeight = Math.max(rowHeight, childHeight);
            }

            // The last child closes the current row, and the GONE branch above does the same, so
            // the final row is counted even when the last child is hidden.
            if (endOfRow) {
                width = Math.max(width, rowWidth);
                height += rowHeight;
            }
        }

        width += getPaddingLeft() + getPaddingRight();
        // In EXACTLY mode the parent's size wins over the computed content size, on both axes.
        width = widthMode != MeasureSpec.EXACTLY ? width : View.MeasureSpec.getSize(widthMeasureSpec);
        height = heightMode != MeasureSpec.EXACTLY ? height : maximumHeight;

        setMeasuredDimension(width, height);
    }

    /**
     * Works in two passes: first it groups visible children into rows and stores each row's height
     * and left offset, then it computes one vertical shift for the block and places each child.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        this.lineViews.clear();
        this.lineHeights.clear();
        this.lineOffsets.clear();

        int width = getWidth();
        int height = getHeight();
        int top = getPaddingTop();
        float offsetXFactor = 0.0F;

        // Only CENTER_HORIZONTAL and RIGHT change the factor. Masking drops the relative flag, so
        // START works as LEFT and END as RIGHT whatever the layout direction.
        switch (this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                offsetXFactor = 0.5F;
                break;
            case Gravity.RIGHT:
                offsetXFactor = 1.0F;
        }

        int rowWidth = 0;
        int rowHeight = 0;
        List rowViews = new ArrayList();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == View.GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams)child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() +
                    lp.leftMargin +lp.rightMargin ;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Same wrap rule as onMeasure, checked against getWidth() minus horizontal padding.
            if (rowWidth + childWidth > width - getPaddingLeft() - getPaddingRight()) {
                this.lineHeights.add(rowHeight);
                this.lineViews.add(rowViews);
                // Left offset = (inner width - row width) * factor + paddingLeft. Example: inner
                // 300, row 240, centered gives 30 plus the left padding.
                this.lineOffsets.add(Integer.valueOf((int)((width - getPaddingLeft() - getPaddingRight() - rowWidth) * offsetXFactor) + getPaddingLeft()));

                top += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
                rowViews = new ArrayList();
            }

            rowWidth += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
            rowViews.add(child);
        }

        // The open row is always stored, so with no visible children the lists still hold one
        // empty row of height 0.
        this.lineHeights.add(rowHeight);
        this.lineViews.add(rowViews);
        this.lineOffsets.add(Integer.valueOf((int)(offsetXFactor * (width - getPaddingLeft() - getPaddingRight() - rowWidth)) + getPaddingLeft()));

        top += rowHeight;

        float offsetYFactor = 0.0F;

        switch (this.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                offsetYFactor = 0.5F;
                break;
            case Gravity.BOTTOM:
                offsetYFactor = 1.0F;
        }

        // One vertical shift for all rows: (height - paddingTop - paddingBottom - total row height) * factor. For
        // example, height 500, rows 300, centered gives 100. It is negative when the content is
        // taller than the view.
        int offsetFactor = (int) ((height - top - getPaddingBottom()) * offsetYFactor);
        int lineCount = this.lineViews.size();

        // At this point top equals paddingTop plus all row heights; it is reset so the placing
        // loop can walk down the rows again.
        top = getPaddingTop();

        for (int i = 0; i < lineCount; i++) {
            rowHeight = this.lineHeights.get(i).intValue();

            rowViews = (List)this.lineViews.get(i);
            int childLeft = this.lineOffsets.get(i).intValue();

            int cCount = rowViews.size();

            for (int j = 0; j < cCount; j++) {
                View child = (View)rowViews.get(j);

                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                LayoutParams lp = (LayoutParams)child.getLayoutParams();

                // Children with MATCH_PARENT height are measured again to fill the row exactly;
                // the row height is known only now.
                if (lp.height == LayoutParams.MATCH_PARENT) {
                    // Width spec is the one onMeasure gave, from the width inside the padding
                    int childWidthSpec;
                    if (lp.width == LayoutParams.MATCH_PARENT) {
                        childWidthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin,MeasureSpec.EXACTLY);
                    }else if (lp.width >= 0) {
                        childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width,MeasureSpec.EXACTLY);
                    }else {
                        childWidthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(),MeasureSpec.AT_MOST);
                    }


                    // The row height includes this child's margins, so they are taken off before
                    // the exact height is set.
                    int childHeightSpec = MeasureSpec.makeMeasureSpec(rowHeight - lp.topMargin - lp.bottomMargin,MeasureSpec.EXACTLY);
                    child.measure(childWidthSpec, childHeightSpec);
                }

                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                int childTop = 0;

                // Per-child gravity aligns the child inside its row: centered children get half
                // the free height, bottom children all of it, and anything else stays at the top.
                // Example: row 60, child 40, no margins, centered gives 10. The switch needs an
                // exact match, so combined values such as CENTER_VERTICAL | LEFT stay at the top.
                if (Gravity.isVertical(lp.gravity)) {
                    switch (lp.gravity) {
                        case Gravity.CENTER:
                        case Gravity.CENTER_VERTICAL:
                            childTop = (rowHeight - childHeight - lp.topMargin - lp.bottomMargin) / 2;

                            break;
                        case Gravity.BOTTOM:
                            childTop = rowHeight - childHeight - lp.topMargin - lp.bottomMargin;
                    }
                }


                // Each edge adds the row's left offset and the child's margins; the vertical edges
                // also add the shared block shift offsetFactor.
                child.layout(lp.leftMargin + childLeft,
                        top + childTop + lp.topMargin + offsetFactor,
                        (childLeft + childWidth) + lp.leftMargin,
                        top + childTop + childHeight + lp.topMargin + offsetFactor);
                // Moves the x position past this child and both its margins, matching the widths
                // summed when the rows were built.
                childLeft += childWidth + lp.leftMargin + lp.rightMargin;
            }
            top += rowHeight;
        }
    }

    protected LayoutParams createLayoutParams(ViewGroup.LayoutParams p)
    {
        return new LayoutParams(p);
    }

    public LayoutParams createLayoutParams(AttributeSet attrs)
    {
        return new LayoutParams(getContext(), attrs);
    }

    protected LayoutParams createDefaultLayoutParams()
    {
        // MATCH_PARENT both ways, so default children span the row width and are stretched to the
        // row height.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Fills in the parts the caller leaves out: start or left when no horizontal bits are set, top
     * when no vertical bits are set. It then asks for a new layout so onLayout applies the change.
     * The comparison uses the value as passed, before these parts are added.
     */
    @TargetApi(14)
    public void setGravity(int gravity)
    {
        if (this.gravity != gravity) {
            boolean isRtlSupports = (Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & gravity) == 0;

            if (isRtlSupports) {
                gravity |= isRtlSupported() ? Gravity.START : Gravity.LEFT;
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            this.gravity = gravity;
            requestLayout();
        }
    }

    public int getGravity()
    {
        return this.gravity;
    }

    /**
     * START and END exist from API 14, so older levels get LEFT instead.
     */
    private static boolean isRtlSupported()
    {
        return Build.VERSION.SDK_INT >= 14;
    }

    /**
     * A gravity of -1 means the child has no own alignment: Gravity.isVertical(-1) is false, so it
     * sits at the top of its row.
     */
    public static class LayoutParams extends MarginLayoutParams
    {
        public int gravity = -1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.FlowLayout_Layout);
            try{
                // Reads the first attribute of the per-child styleable; a missing value gives -1.
                this.gravity = a.getInt(0, -1);
            }finally {
                a.recycle();
            }
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
