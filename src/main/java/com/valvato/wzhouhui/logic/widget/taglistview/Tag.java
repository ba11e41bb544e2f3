/*
 * Renames the library tag item's setters for the screens. Each method forwards to one TagItem
 * method and keeps no state of its own.
 */
package com.valvato.wzhouhui.logic.widget.taglistview;

import android.graphics.drawable.Drawable;

import com.global.team.library.widget.flowlayout.TagItem;

/**
 * A tag of a {@link TagListView}: the library's {@link TagItem} under the screens' names (its color is a
 * color resource, its tag the value it carries, e.g. the address it opens).
 */
public class Tag extends TagItem {

    public void setColor(int colorRes) {
        setTextColor(colorRes);
    }

    public void setBackgroundResId(int backgroundRes) {
        setBackgroundRes(backgroundRes);
    }

    /** The icon drawn after the title. */
    public void setDrawable(Drawable drawable) {
        setRightDrawable(drawable);
    }

    /** The icon of a hot tag; drawn after the title like the other icons. */
    public void setLeftDrawable(Drawable drawable) {
        // This sets the same right-hand drawable as setDrawable.
        setRightDrawable(drawable);
    }

    public void setTag(String value) {
        setValue(value);
    }

    public String getTag() {
        return getValue();
    }
}
