/*
 * Feeds area names to a wheel. getBean gives the area at an index, or null when the index is
 * outside the list, while getItemText expects a valid index.
 */
package com.valvato.wzhouhui.model.store.adapter;

import android.content.Context;

import com.global.team.library.widget.wheelwiew.adapter.BaseWheelTextAdapter;
import com.valvato.wzhouhui.model.store.bean.AreaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The store address editor's wheel of area names.
 */
public class AreaWheelAdapter extends BaseWheelTextAdapter {
    private final List<AreaBean> list;

    public AreaWheelAdapter(Context context, List<AreaBean> list) {
        super(context);
        // A null list becomes empty, so the wheel shows no items instead of failing.
        this.list = list == null ? new ArrayList<AreaBean>() : list;
    }

    public AreaBean getBean(int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        return list.get(index).getName();
    }
}
