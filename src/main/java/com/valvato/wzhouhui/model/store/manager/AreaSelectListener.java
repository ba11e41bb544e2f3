/*
 * Callback for a pick in the store city list, with the region code of what was picked.
 */
package com.valvato.wzhouhui.model.store.manager;

/**
 * Told which city (and district) was picked in the store city list, with its region code.
 */
public interface AreaSelectListener {
    void onAreaSelected(String city, String area, String cityOrAreaId);
}
