/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry serves: the answer to an address-to-point search (the app asks none). */
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
