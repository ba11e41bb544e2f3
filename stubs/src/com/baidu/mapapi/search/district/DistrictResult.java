/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry serves: a district's centre point (null when it was not found). */
package com.baidu.mapapi.search.district;

import com.baidu.mapapi.model.LatLng;

/**
 * No error code, unlike the SDK's result; a failure shows only as a null centre.
 */
public class DistrictResult {
    LatLng centerPt;

    public LatLng getCenterPt() {
        return centerPt;
    }
}
