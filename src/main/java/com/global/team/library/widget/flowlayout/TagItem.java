/*
 * A plain mutable holder that TagView reads when it is built. CustomTagListView changes only its
 * checked flag, on a tap when the show type is not SHOW_PLAIN. The id, value and data fields are
 * kept for the caller and are never read by the list.
 */
package com.global.team.library.widget.flowlayout;

import android.graphics.drawable.Drawable;

/**
 * One tag of a CustomTagListView: its title, the value it stands for, any object the caller keeps
 * with it, whether it is checked, and how it looks.
 */
public class TagItem {
    private int id;
    private String title;
    private String value;
    private Object data;
    private boolean checked;
    /**
     * 0 keeps the view's default text colour, because TagView resolves this resource only when it
     * is non-zero.
     */
    private int textColorRes;
    private float textSize;
    /**
     * 0 falls back to the list's default background, and then to the library's tag background.
     */
    private int backgroundRes;
    private Drawable rightDrawable;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getTextColor() {
        return textColorRes;
    }

    /**
     * A colour resource id.
     */
    public void setTextColor(int textColorRes) {
        this.textColorRes = textColorRes;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * In sp; 0 keeps the list's size.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public Drawable getRightDrawable() {
        return rightDrawable;
    }

    public void setRightDrawable(Drawable rightDrawable) {
        this.rightDrawable = rightDrawable;
    }
}
