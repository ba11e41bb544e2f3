/*
 * Reacts to the province wheel by passing the new province index and all three wheels to
 * AddAddressActivity.refreshWheels. The changed wheel and oldValue are ignored, and the province
 * wheel reference is passed along rather than used here.
 */
package com.valvato.wzhouhui.ui.mine;

import com.solnedex.wheelView.wheelcity.OnWheelChangedListener;
import com.solnedex.wheelView.wheelcity.WheelView;

/**
 * A new province on the add-address picker: its cities and the first city's districts fill the other
 * two wheels.
 */
final class ProvinceWheelListener implements OnWheelChangedListener {
    private final AddAddressActivity activity;
    private final WheelView provinceWheel;
    private final WheelView cityWheel;
    private final WheelView districtWheel;

    ProvinceWheelListener(AddAddressActivity activity, WheelView provinceWheel, WheelView cityWheel, WheelView districtWheel) {
        this.activity = activity;
        this.provinceWheel = provinceWheel;
        this.cityWheel = cityWheel;
        this.districtWheel = districtWheel;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        activity.refreshWheels(newValue, provinceWheel, cityWheel, districtWheel);
    }
}
