/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry serves: what is at a point: its address parts and the places there (both null when nothing was found). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * No error code, unlike the Baidu SDK's result; a failure shows only as null fields.
 */
public class ReverseGeoCodeResult {
    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }

    AddressComponent addressDetail;
    List<PoiInfo> poiList;

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
