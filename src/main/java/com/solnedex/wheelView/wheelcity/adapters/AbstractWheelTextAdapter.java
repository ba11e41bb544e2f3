/*
 * Lets adapters written against the older names plug into CustomWheelView's text adapter.
 * Subclasses implement getItemsCount and getItemText, getItemCount forwards to getItemsCount, and
 * getItemView goes through getItem to the base view building.
 */
package com.solnedex.wheelView.wheelcity.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.global.team.library.widget.wheelwiew.adapter.BaseWheelTextAdapter;

/**
 * Text items of a WheelView under the names the older screens use (getItemsCount, getItem,
 * setItemTextResource) for the library's BaseWheelTextAdapter.
 */
public abstract class AbstractWheelTextAdapter extends BaseWheelTextAdapter {

    protected AbstractWheelTextAdapter(Context context) {
        super(context);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        super(context, itemResource);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        super(context, itemResource, itemTextResource);
    }

    public void setItemTextResource(int itemTextResource) {
        setTextViewId(itemTextResource);
    }

    public abstract int getItemsCount();

    @Override public int getItemCount() {
        return getItemsCount();
    }

    /**
     * getItemView calls this method and this one calls the base implementation directly, so a
     * subclass overriding getItem changes the views the wheel draws without looping back.
     */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return super.getItemView(index, cachedView, parent);
    }

    @Override public View getItemView(int index, View cachedView, ViewGroup parent) {
        return getItem(index, cachedView, parent);
    }
}
