/*
 * Feeds city names to a wheel. getBean returns the city at an index, or null for an index outside
 * the list; getItemText assumes a valid index.
 */
package com.valvato.wzhouhui.model.store.adapter;

import android.content.Context;

import com.global.team.library.widget.wheelwiew.adapter.BaseWheelTextAdapter;
import com.valvato.wzhouhui.model.store.bean.CityBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The store address editor's wheel of city names.
 */
public class CityWheelAdapter extends BaseWheelTextAdapter {
    private final List<CityBean> list;

    public CityWheelAdapter(Context context, List<CityBean> list) {
        super(context);
        // A null list is replaced by an empty one, so the wheel has zero items rather than
        // failing.
        this.list = list == null ? new ArrayList<CityBean>() : list;
    }

    public CityBean getBean(int index) {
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
