/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry serves: finds a district's centre by its names with the platform's Geocoder on a worker thread and hands the answer to the listener on the main thread. */
package com.baidu.mapapi.search.district;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Geocoding;

import java.util.List;

public class DistrictSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile OnGetDistricSearchResultListener listener;
    private volatile boolean destroyed;

    private DistrictSearch() {
    }

    public static DistrictSearch newInstance() {
        return new DistrictSearch();
    }

    public void setOnDistrictSearchListener(OnGetDistricSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchDistrict(final DistrictSearchOption option) {
        if (destroyed || option == null || TextUtils.isEmpty(option.cityName)) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final DistrictResult result = new DistrictResult();
                Geocoder geocoder = Geocoding.geocoder();
                if (geocoder != null) {
                    // Unlike the Baidu SDK, which asks Baidu's own service and also returns the
                    // district's boundary, this stub asks the platform Geocoder for the city and
                    // district names joined by a space and fills only the first match's centre.
                    // Any failure leaves the centre unset.
                    String name = TextUtils.isEmpty(option.districtName)
                            ? option.cityName : option.cityName + " " + option.districtName;
                    try {
                        List<Address> found = geocoder.getFromLocationName(name, 1);
                        if (found != null && !found.isEmpty() && found.get(0).hasLatitude() && found.get(0).hasLongitude()) {
                            result.centerPt = new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
                        }
                    } catch (Exception e) {
                        // not found: the result has no centre
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnGetDistricSearchResultListener current = listener;
                        if (!destroyed && current != null) {
                            current.onGetDistrictResult(result);
                        }
                    }
                });
            }
        }, "bd-district").start();
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
