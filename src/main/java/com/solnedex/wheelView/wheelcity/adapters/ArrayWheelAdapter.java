/*
 * Supplies wheel text items from a fixed array under the older adapter names; a null array counts
 * as empty and a null element shows as empty text.
 */
package com.solnedex.wheelView.wheelcity.adapters;

import android.content.Context;

/**
 * Wheel items from an array; each item's text is its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override protected CharSequence getItemText(int index) {
        // Indexes reaching here were checked against the count by the base getItemView.
        T item = items[index];
        return item == null ? null : item.toString();
    }
}
