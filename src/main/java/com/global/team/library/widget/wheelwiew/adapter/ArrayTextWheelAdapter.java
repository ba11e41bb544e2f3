/*
 * Supplies a CustomWheelView's text items from a fixed array: the count is the array length, 0 for
 * a null array, and a null element shows as empty text.
 */
package com.global.team.library.widget.wheelwiew.adapter;

import android.content.Context;

/**
 * Wheel items from an array; each item's text is its toString().
 */
public class ArrayTextWheelAdapter<T> extends BaseWheelTextAdapter {
    private final T[] items;

    public ArrayTextWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override public int getItemCount() {
        return items == null ? 0 : items.length;
    }

    @Override protected CharSequence getItemText(int index) {
        // index has already been checked against getItemCount by the base getItemView.
        T item = items[index];
        return item == null ? null : item.toString();
    }
}
