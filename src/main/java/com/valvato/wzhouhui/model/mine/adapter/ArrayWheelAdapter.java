/*
 * Feeds a wheel picker from a fixed list. The count comes from the list size, and each row's text
 * is a Reason's name or, for any other item, its String.valueOf form.
 */
package com.valvato.wzhouhui.model.mine.adapter;

import android.content.Context;

import com.solnedex.wheelView.wheelcity.adapters.AbstractWheelTextAdapter;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.mine.bean.Reason;

import java.util.Arrays;
import java.util.List;

/**
 * Wheel of choices for the picker dialogs: texts, or reasons shown by their names.
 */
public class ArrayWheelAdapter extends AbstractWheelTextAdapter {
    private List<?> items;

    public ArrayWheelAdapter(Context context, Object[] items) {
        // Arrays.asList wraps the array without copying it, so later changes to its entries show
        // in the wheel.
        this(context, Arrays.asList(items));
    }

    public ArrayWheelAdapter(Context context, List<?> items) {
        super(context, R.layout.item_array_wheel, 0);
        setItemTextResource(R.id.tv_wheel_text);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        Object item = items.get(index);
        return item instanceof Reason ? ((Reason) item).getName() : String.valueOf(item);
    }
}
