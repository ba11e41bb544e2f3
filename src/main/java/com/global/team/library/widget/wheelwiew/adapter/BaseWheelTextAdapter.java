/*
 * Builds and fills the item views a CustomWheelView draws. getItemView checks the index against
 * getItemCount, then reuses the cached view it is given or creates one: a TextView styled here
 * when no layout resource is set, otherwise the inflated layout. It then finds the TextView to
 * fill and puts getItemText into it. Subclasses only provide the count and the text.
 */
package com.global.team.library.widget.wheelwiew.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items of a CustomWheelView shown as text: a subclass gives the count and each item's text; each
 * item is a plain centred TextView, or the given layout with the text put in its text view.
 */
public abstract class BaseWheelTextAdapter {
    /**
     * In sp; applied only to the TextView the adapter builds itself.
     */
    private static final int DEFAULT_TEXT_SIZE = 18;

    protected final Context context;
    /**
     * Layout resource for each item; 0 means the adapter creates a plain TextView.
     */
    private final int itemResource;
    /**
     * Id of the TextView inside the item layout; with 0 the inflated root itself is filled when it
     * is a TextView.
     */
    private int itemTextResource;
    private int textSize = DEFAULT_TEXT_SIZE;

    protected BaseWheelTextAdapter(Context context) {
        this(context, 0, 0);
    }

    protected BaseWheelTextAdapter(Context context, int itemResource) {
        this(context, itemResource, 0);
    }

    protected BaseWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    /**
     * The id of the text view inside the item layout.
     */
    public void setTextViewId(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /**
     * In sp.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public abstract int getItemCount();

    protected abstract CharSequence getItemText(int index);

    public View getItemView(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemCount()) {
            return null;
        }
        View view = cachedView;
        // Only a missing view is built; a cached view keeps whatever type it was built with.
        if (view == null) {
            if (itemResource == 0) {
                TextView text = new TextView(context);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.DKGRAY);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                text.setLines(1);
                text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view = text;
            } else {
                // Inflated against parent for its layout params, but not attached to it.
                view = LayoutInflater.from(context).inflate(itemResource, parent, false);
            }
        }
        // Without a text id the item itself is filled when it is a TextView; with one, the view
        // under that id is used, and an item lacking it is returned unfilled.
        TextView textView = itemResource == 0 || itemTextResource == 0 ? (view instanceof TextView ? (TextView) view : null)
                : (TextView) view.findViewById(itemTextResource);
        if (textView != null) {
            CharSequence text = getItemText(index);
            // Null text is shown as empty, so a reused view never keeps the previous item's text.
            textView.setText(text == null ? "" : text);
            // The size is applied again on every fill, so a later setTextSize reaches views
            // already built; inflated layouts keep their own size.
            if (itemResource == 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        }
        return view;
    }
}
