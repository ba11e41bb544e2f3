/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry serves: hears district search answers. */
package com.baidu.mapapi.search.district;

public interface OnGetDistricSearchResultListener {
    void onGetDistrictResult(DistrictResult result);
}
