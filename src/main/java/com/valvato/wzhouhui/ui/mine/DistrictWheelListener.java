/*
 * Reacts to the district wheel by rebuilding the region text from the current positions of all
 * three wheels. It ignores the wheel and the index values passed in and reads the positions from
 * the wheels themselves. No wheel is refilled, because a district has no level below it.
 */
package com.valvato.wzhouhui.ui.mine;

import com.solnedex.wheelView.wheelcity.OnWheelChangedListener;
import com.solnedex.wheelView.wheelcity.WheelView;

/**
 * A new district on the add-address picker: the chosen region is read again.
 */
final class DistrictWheelListener implements OnWheelChangedListener {
    private final AddAddressActivity activity;
    private final WheelView provinceWheel;
    private final WheelView cityWheel;
    private final WheelView districtWheel;

    DistrictWheelListener(AddAddressActivity activity, WheelView provinceWheel, WheelView cityWheel, WheelView districtWheel) {
        this.activity = activity;
        this.provinceWheel = provinceWheel;
        this.cityWheel = cityWheel;
        this.districtWheel = districtWheel;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        activity.updateAreaText(provinceWheel.getCurrentItem(), cityWheel.getCurrentItem(), districtWheel.getCurrentItem());
    }
}
