package com.renvotec.view.wheelcity.a;

import android.content.Context;

/**
 * Wheel items from an array (each item's text is its toString()), under the short names the older address
 * screens call: a() sets the text size the region wheels use.
 */
public class c<T> extends b {
    private final T[] items;

    public c(Context context, T[] items) {
        super(context, 0);
        this.items = items;
    }

    public void a() {
        setTextSize(18);
    }

    @Override
    public int c() {
        return items == null ? 0 : items.length;
    }

    @Override
    protected CharSequence a(int index) {
        T item = items[index];
        return item == null ? null : item.toString();
    }
}
