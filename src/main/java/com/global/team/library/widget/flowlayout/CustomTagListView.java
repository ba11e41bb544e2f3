/*
 * Places child tags left to right in rows, moving to a new row when the next tag would pass the
 * right padding edge, with 8dp between tags and between rows. setTags rebuilds every child from
 * TagItem objects. Each click reads showType and the listener at click time, so both may change
 * after the tags are set. onMeasure and onLayout walk the children with the same wrapping rule.
 */
package com.global.team.library.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Tags laid out in rows that wrap at the view's width. Tapping a tag tells the listener and, unless
 * the show type is SHOW_PLAIN, checks or unchecks it.
 */
public class CustomTagListView extends ViewGroup {
    /**
     * Tags that only report taps and are never checked by them.
     */
    public static final int SHOW_PLAIN = 3;

    public interface OnTagClickListener {
        void onTagClick(TagView tagView, TagItem tagItem);
    }

    /**
     * 8dp converted to pixels, for example 24px at density 3. Used both between tags in a row and
     * between rows.
     */
    private final int spacing;
    private int showType;
    /**
     * 0 lets each TagView choose its own background. It is read only when setTags builds the
     * views, so it must be set before setTags.
     */
    private int tagViewBackgroundRes;
    private OnTagClickListener onTagClickListener;

    public CustomTagListView(Context context) {
        this(context, null);
    }

    public CustomTagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setTagViewBackgroundRes(int resId) {
        tagViewBackgroundRes = resId;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setTags(List<? extends TagItem> tags) {
        removeAllViews();
        if (tags == null) {
            return;
        }
        for (final TagItem tag : tags) {
            final TagView tagView = new TagView(getContext(), tag, tagViewBackgroundRes);
            tagView.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    if (showType != SHOW_PLAIN) {
                        // The item's checked flag holds the state; the view's selected state is
                        // copied from it, so a selector background shows the checked look.
                        tag.setChecked(!tag.isChecked());
                        tagView.setSelected(tag.isChecked());
                    }
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tagView, tag);
                    }
                }
            });
            addView(tagView);
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // With a bounded width, each tag is measured at most one row wide. With an UNSPECIFIED
            // width, tags take their natural width and never wrap here.
            child.measure(MeasureSpec.makeMeasureSpec(bounded ? maxWidth : 0, bounded ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            // The x > 0 test keeps a tag wider than the row on a row of its own, instead of
            // leaving an empty row before it. Example with maxWidth 300 and spacing 24: widths
            // 120, 120 and 100 give x values 0, 144 and 288, and since 288 + 100 > 300 the third
            // tag moves to a new row.
            if (bounded && x > 0 && x + w > maxWidth) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += w + spacing;
            // x - spacing is the right edge of the last tag. It becomes the content width when the
            // width is unspecified.
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Adds the last row, which has no spacing after it. With no visible children, the height
        // is just the padding.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        int width = bounded ? MeasureSpec.getSize(widthMeasureSpec) : widest + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
