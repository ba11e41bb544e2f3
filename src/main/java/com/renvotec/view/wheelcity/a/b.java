package com.renvotec.view.wheelcity.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.solnedex.wheelView.wheelcity.adapters.AbstractWheelTextAdapter;
import com.valvato.wzhouhui.R;

/**
 * The wheelcity text adapter under the short names the older address screens call: b() puts each item's
 * text in the region item layout's name view, a(index, cachedView, parent) is the item's view, c() the
 * number of items and a(index) an item's text.
 */
public abstract class b extends AbstractWheelTextAdapter {

    protected b(Context context, int itemResource) {
        super(context, itemResource);
    }

    public void b() {
        setItemTextResource(R.id.wheelcity_country_name);
    }

    public View a(int index, View cachedView, ViewGroup parent) {
        return super.getItem(index, cachedView, parent);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return a(index, cachedView, parent);
    }

    public abstract int c();

    @Override
    public int getItemsCount() {
        return c();
    }

    protected abstract CharSequence a(int index);

    @Override
    protected CharSequence getItemText(int index) {
        return a(index);
    }
}
