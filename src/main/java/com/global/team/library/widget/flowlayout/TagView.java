/*
 * Styles a single-line, centred TextView from one TagItem, once, in the constructor. Later changes
 * to the item's title, colour, size or background do not reach the view, because nothing reads
 * them again. Only the selected state is updated afterwards, by the list's click handling.
 */
package com.global.team.library.widget.flowlayout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;

import com.global.team.library.R;

/**
 * The view of one TagItem: its title in its colour and size, its background (selected while the
 * tag is checked) and its right-hand picture.
 */
public class TagView extends AppCompatTextView {
    private final TagItem tagItem;

    public TagView(Context context, TagItem tagItem, int defaultBackgroundRes) {
        super(context);
        this.tagItem = tagItem;
        // 10dp and 5dp converted to pixels and truncated: at density 1.5 they give 15px and 7px.
        int padH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        int padV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        setPadding(padH, padV, padH, padV);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setText(tagItem.getTitle());
        // A size of 0 or less means the item has no size of its own, so 14sp is used.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, tagItem.getTextSize() > 0 ? tagItem.getTextSize() : 14);
        if (tagItem.getTextColor() != 0) {
            setTextColor(ContextCompat.getColor(context, tagItem.getTextColor()));
        }
        // Background order is the item's own, then the list's default, then the library drawable;
        // at each step 0 means unset.
        int background = tagItem.getBackgroundRes() != 0 ? tagItem.getBackgroundRes()
                : defaultBackgroundRes != 0 ? defaultBackgroundRes : R.drawable.tlib_tag_bg;
        setBackgroundResource(background);
        if (tagItem.getRightDrawable() != null) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, tagItem.getRightDrawable(), null);
            setCompoundDrawablePadding(padV);
        }
        setSelected(tagItem.isChecked());
    }

    public TagItem getTagItem() {
        return tagItem;
    }
}
