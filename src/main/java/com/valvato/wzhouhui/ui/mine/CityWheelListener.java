/*
 * Reacts to the city wheel of the add-address region picker. It looks up the city at the new index
 * under the currently selected province in RegionData, loads that city's districts into the
 * district wheel, and then has the activity rebuild the region text from all three wheels. It
 * reads the province position from the province wheel, so the city wheel must already list the
 * cities of that province.
 */
package com.valvato.wzhouhui.ui.mine;

import com.solnedex.wheelView.wheelcity.OnWheelChangedListener;
import com.solnedex.wheelView.wheelcity.WheelView;
import com.valvato.wzhouhui.region.Region;
import com.valvato.wzhouhui.region.RegionData;

import java.util.ArrayList;

/**
 * A new city on the add-address picker: its districts fill the district wheel and the chosen region is
 * read again.
 */
final class CityWheelListener implements OnWheelChangedListener {
    private final AddAddressActivity activity;
    private final WheelView provinceWheel;
    private final WheelView districtWheel;
    private final WheelView cityWheel;

    CityWheelListener(AddAddressActivity activity, WheelView provinceWheel, WheelView districtWheel, WheelView cityWheel) {
        this.activity = activity;
        this.provinceWheel = provinceWheel;
        this.districtWheel = districtWheel;
        this.cityWheel = cityWheel;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        ArrayList<Region> provinces = RegionData.getProvinces();
        // Without loaded region data there is nothing to show, so the change is ignored.
        if (provinces == null) {
            return;
        }
        // newValue indexes the cities of the current province. For example, province item 3 and
        // newValue 2 give the third city of the fourth province, and that city's children are its
        // districts.
        ArrayList<Region> districts = provinces.get(provinceWheel.getCurrentItem()).getChildren().get(newValue).getChildren();
        // A city with no districts leaves both the district wheel and the region text unchanged.
        if (districts != null && districts.size() > 0) {
            activity.setWheelItems(districtWheel, districts.toArray(new Region[districts.size()]));
            activity.updateAreaText(provinceWheel.getCurrentItem(), cityWheel.getCurrentItem(), districtWheel.getCurrentItem());
        }
    }
}
