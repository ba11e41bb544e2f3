/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry serves: reverse geocodes a point with the platform's Geocoder on a worker thread and hands the answer to the listener on the main thread. */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Geocoding;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile OnGetGeoCoderResultListener listener;
    private volatile boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ReverseGeoCodeResult result = lookUp(option.location);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnGetGeoCoderResultListener current = listener;
                        if (!destroyed && current != null) {
                            current.onGetReverseGeoCodeResult(result);
                        }
                    }
                });
            }
        }, "bd-geocoder").start();
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private static ReverseGeoCodeResult lookUp(LatLng point) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        Geocoder geocoder = Geocoding.geocoder();
        if (geocoder == null) {
            return result;
        }
        List<Address> addresses;
        try {
            // Where the Baidu SDK returns nearby points of interest from its own service, this
            // stub fills poiList with up to 10 platform Geocoder addresses around the point, one
            // PoiInfo each. It takes addressDetail from the first of them. A missing Geocoder, an
            // exception or no address returns the bare new result.
            addresses = geocoder.getFromLocation(point.latitude, point.longitude, 10);
        } catch (Exception e) {
            return result;
        }
        if (addresses == null || addresses.isEmpty()) {
            return result;
        }
        Address first = addresses.get(0);
        ReverseGeoCodeResult.AddressComponent component = new ReverseGeoCodeResult.AddressComponent();
        component.province = first.getAdminArea();
        component.city = first.getLocality();
        component.district = first.getSubLocality();
        component.street = first.getThoroughfare();
        component.streetNumber = first.getSubThoroughfare();
        result.addressDetail = component;
        result.poiList = new ArrayList<>();
        for (Address address : addresses) {
            PoiInfo info = new PoiInfo();
            info.name = address.getFeatureName();
            info.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
            info.city = address.getLocality();
            info.location = address.hasLatitude() && address.hasLongitude()
                    ? new LatLng(address.getLatitude(), address.getLongitude()) : null;
            result.poiList.add(info);
        }
        return result;
    }
}
