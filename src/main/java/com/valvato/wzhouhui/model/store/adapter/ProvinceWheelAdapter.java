/*
 * Feeds province names to a wheel picker from a list of ProvinceBean. It also maps between wheel
 * positions and beans in both directions: getBean goes from index to bean, and indexOf goes from
 * name to index.
 */
package com.valvato.wzhouhui.model.store.adapter;

import android.content.Context;

import com.global.team.library.widget.wheelwiew.adapter.BaseWheelTextAdapter;
import com.valvato.wzhouhui.model.store.bean.ProvinceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The store address editor's wheel of province names.
 */
public class ProvinceWheelAdapter extends BaseWheelTextAdapter {
    private final List<ProvinceBean> list;

    public ProvinceWheelAdapter(Context context, List<ProvinceBean> list) {
        super(context);
        // A null list becomes an empty one, so the count and lookups never meet null.
        this.list = list == null ? new ArrayList<ProvinceBean>() : list;
    }

    public ProvinceBean getBean(int index) {
        // Returns null for any index outside 0 to size-1; for example, -1 from a failed indexOf
        // gives null.
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /** Where the province of that name stands on the wheel; -1 when it is not there. */
    public int indexOf(String name) {
        for (int i = 0; i < list.size(); i++) {
            // The first exact, case-sensitive name match wins.
            if (list.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        // The wheel shows only the name.
        return list.get(index).getName();
    }
}
