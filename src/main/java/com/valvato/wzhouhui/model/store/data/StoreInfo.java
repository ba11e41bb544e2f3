/*
 * Decides where the store section delivers to and keeps the region tree for city lookups. Two
 * sources feed it: setLocation stores the last location fix, and saveAddress or setAddress stores
 * a place the user chose. The getters for city, district, coordinates and address text all ask
 * hasChosen first, use the chosen values when there are any, and fall back to the fix only when
 * neither a city nor an address was chosen. getProvinces builds the region tree lazily from
 * AreaManager's tree, and findCity, buildCityAreaName and the nested CityData then read it. Many
 * getters are plain aliases of getCity, getArea, getAddress or buildCityAreaName and return the
 * same values.
 */
package com.valvato.wzhouhui.model.store.data;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.valvato.wzhouhui.model.cart.manager.AreaManager;
import com.valvato.wzhouhui.model.mine.bean.Area;
import com.valvato.wzhouhui.model.store.bean.AddressBean2;
import com.valvato.wzhouhui.model.store.bean.AreaBean;
import com.valvato.wzhouhui.model.store.bean.AreaInfo;
import com.valvato.wzhouhui.model.store.bean.CityBean;
import com.valvato.wzhouhui.model.store.bean.DistrictInfo;
import com.valvato.wzhouhui.model.store.bean.ProvinceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the store section delivers to, kept for the process: the last location fix, the address the user
 * chose instead (a searched place or a shipping address), and the region tree (provinces, cities,
 * districts) read from the app's address tree. A chosen address wins over the location fix.
 */
public class StoreInfo {

    /**
     * The last fix, which may be a failed one, so it is read through getters that check
     * isLocationFailed first.
     */
    private BDLocation location;
    private String city;
    private String area;
    private String address;
    private double longitude;
    private double latitude;
    /**
     * Set from the bean in setAddress; a searched place passes its own value through saveAddress.
     */
    private AddressBean2 shippingAddress;
    /**
     * Null until first read; refresh fills it.
     */
    private ArrayList<ProvinceBean> provinces;

    /** A new location fix; it counts only while no address is chosen. */
    public void setLocation(BDLocation location) {
        this.location = location;
    }

    public BDLocation getLocation() {
        return location;
    }

    /** True when there is no usable fix (none yet, or the SDK reported no position). */
    public boolean isLocationFailed() {
        if (location == null) {
            return true;
        }
        // A fix counts as usable for the GPS and network fix types and for three further numeric
        // types. Any other type makes the location getters return "" and the coordinates 0.
        int type = location.getLocType();
        return type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation && type != 66
                && type != 65 && type != 68;
    }

    public String getLocationCity() {
        return isLocationFailed() ? "" : emptyIfNull(location.getCity());
    }

    public String getLocationArea() {
        return isLocationFailed() ? "" : emptyIfNull(location.getDistrict());
    }

    public String getLocationAddress() {
        if (isLocationFailed()) {
            return "";
        }
        // Prefers the name of the first point of interest when it has one; otherwise it uses the
        // fix's address string, or "" when that is null.
        List<Poi> pois = location.getPoiList();
        if (pois != null && pois.size() > 0 && !TextUtils.isEmpty(pois.get(0).getName())) {
            return pois.get(0).getName();
        }
        return emptyIfNull(location.getAddrStr());
    }

    /** An address as the city list shows it: trimmed, "" for none. */
    public String formatAddress(String text) {
        // Null and the literal text "null" both become "", and anything else is trimmed, so "  abc
        // " becomes "abc".
        return text == null || "null".equals(text) ? "" : text.trim();
    }

    /** Chooses a place to deliver to (a searched place: city, district, coordinates, its text). */
    public void saveAddress(String city, String area, double longitude, double latitude, AddressBean2 shipping,
                            String address) {
        // All six fields are replaced together, so a new choice never keeps a district or
        // coordinates from the one before.
        this.city = city;
        this.area = area;
        this.longitude = longitude;
        this.latitude = latitude;
        this.shippingAddress = shipping;
        this.address = address;
    }

    /** Chooses a shipping address to deliver to; null goes back to the location fix. */
    public void setAddress(AddressBean2 bean) {
        if (bean == null) {
            // Clearing both city and address makes hasChosen false, which sends every getter back
            // to the location fix.
            saveAddress(null, null, 0, 0, null, null);
        } else {
            // The bean's full address becomes the chosen text, and the bean itself is kept as the
            // shipping address.
            saveAddress(bean.getCityName(), bean.getDistrictName(), bean.getLongitude(), bean.getLatitude(), bean,
                    bean.getFullAddress());
        }
    }

    public AddressBean2 getShippingAddress() {
        return shippingAddress;
    }

    private boolean hasChosen() {
        // A choice counts when either the city or the address text is non-empty; a choice with
        // neither is ignored, and the fix is used instead.
        return !TextUtils.isEmpty(city) || !TextUtils.isEmpty(address);
    }

    public String getCity() {
        // The chosen city is returned as stored and is not checked against the region tree here;
        // that check happens only in buildCityAreaName.
        return hasChosen() ? emptyIfNull(city) : getLocationCity();
    }

    public String getArea() {
        return hasChosen() ? emptyIfNull(area) : getLocationArea();
    }

    public String getCurrentCity() {
        return getCity();
    }

    public String getCurrentArea() {
        return getArea();
    }

    public String getCityName() {
        return getCity();
    }

    public String getAreaName() {
        return getArea();
    }

    public String getStoreCity() {
        return getCity();
    }

    public String getStoreArea() {
        return getArea();
    }

    public String getRegionName() {
        return getCity();
    }

    public double getLongitude() {
        // With a choice, its stored coordinates are returned even when they are 0; without one, a
        // failed fix also gives 0.
        if (hasChosen()) {
            return longitude;
        }
        return isLocationFailed() ? 0 : location.getLongitude();
    }

    public double getLatitude() {
        if (hasChosen()) {
            return latitude;
        }
        return isLocationFailed() ? 0 : location.getLatitude();
    }

    /** The place the store section delivers to, as a line of text ("" when there is none). */
    public String getAddress() {
        // A chosen address goes through formatAddress, so a choice with a city but a null address
        // gives "" rather than the fix's address.
        return hasChosen() ? formatAddress(address) : getLocationAddress();
    }

    public String getDeliveryAddress() {
        return getAddress();
    }

    /** "city district" when the city is in the region tree, else "". */
    public String buildCityAreaName(String cityName, String areaName) {
        // An unknown city gives "" even when a district is given. A city name of "X" passes when
        // the tree holds "X City", because findCity matches by contains.
        if (TextUtils.isEmpty(cityName) || findCity(cityName) == null) {
            return "";
        }
        // Builds the text from the names passed in, not from the tree name that matched: "X" with
        // district "D" gives "X D", and "X" with no district gives "X".
        return TextUtils.isEmpty(areaName) ? cityName : cityName + " " + areaName;
    }

    public String getCityAreaName() {
        return buildCityAreaName(getCity(), getArea());
    }

    public String getAreaText(String cityName, String areaName) {
        return buildCityAreaName(cityName, areaName);
    }

    public String getAddressText(String cityName, String areaName) {
        return buildCityAreaName(cityName, areaName);
    }

    public String getCurrentAreaText() {
        return getCityAreaName();
    }

    /** The city of the region tree whose name holds the given one or is held in it; null when none. */
    public CityBean findCity(String name) {
        // Without this check an empty name would match the first city in the tree, because every
        // string contains "".
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (ProvinceBean province : getProvinces()) {
            for (CityBean cityBean : province.getCities()) {
                // Matches both ways, so a short name finds a longer tree name and a long name
                // finds a shorter one. The first hit wins, in province order and then city order.
                if (cityBean.getName().contains(name) || name.contains(cityBean.getName())) {
                    return cityBean;
                }
            }
        }
        return null;
    }

    /** The region tree, read once from the app's address tree ("address.tree"). */
    public List<ProvinceBean> getProvinces() {
        // An empty tree is read again on every call, so while AreaManager has no areas, each
        // lookup retries the read.
        if (provinces == null || provinces.isEmpty()) {
            refresh();
        }
        return provinces;
    }

    public ArrayList<ProvinceBean> getProvinceList() {
        // Called to fill provinces before the field is returned.
        getProvinces();
        return provinces;
    }

    /** Reads the region tree again from the app's address tree. */
    public void refresh() {
        // Builds into a new list and assigns it at the end, so provinces keeps the old tree until
        // the new one is complete.
        ArrayList<ProvinceBean> list = new ArrayList<>();
        ArrayList<Area> tree = AreaManager.getInstance().getAreas();
        if (tree != null) {
            for (Area p : tree) {
                ProvinceBean province = new ProvinceBean(p.getId(), p.getName());
                // A missing children list is skipped, which leaves a province without cities or a
                // city without districts.
                if (p.getChildren() != null) {
                    for (Area c : p.getChildren()) {
                        CityBean cityBean = new CityBean(c.getId(), c.getName());
                        if (c.getChildren() != null) {
                            for (Area d : c.getChildren()) {
                                cityBean.getAreas().add(new AreaBean(d.getId(), d.getName()));
                            }
                        }
                        province.getCities().add(cityBean);
                    }
                }
                list.add(province);
            }
        }
        provinces = list;
    }

    /**
     * Each call makes a new view; CityData holds no state of its own and reads this StoreInfo's
     * current values.
     */
    public CityData getCityData() {
        return new CityData();
    }

    /** The city list's data: the cities in use (located and chosen) and all provinces with their cities. */
    public class CityData {

        /**
         * Lists at most two cities, the located one first and then the chosen one, each only if it
         * is in the region tree and not already listed.
         */
        public ArrayList<DistrictInfo> getHotCities() {
            ArrayList<DistrictInfo> list = new ArrayList<>();
            // city here is the chosen-city field, not getCity(), so it is null when nothing was
            // chosen and findCity skips it.
            for (String name : new String[]{getLocationCity(), city}) {
                CityBean cityBean = findCity(name);
                boolean known = false;
                for (DistrictInfo info : list) {
                    // Compares tree ids, so a located "A" and a chosen "A City" that both match
                    // tree city 5 give one entry.
                    known |= cityBean != null && info.getId().equals(cityBean.getId());
                }
                if (cityBean != null && !known) {
                    // The tree's name fills both name fields, not the text that matched.
                    list.add(new DistrictInfo(cityBean.getId(), cityBean.getName(), cityBean.getName()));
                }
            }
            return list;
        }

        /**
         * One AreaInfo per province in tree order, holding all its cities; districts are not
         * included.
         */
        public ArrayList<AreaInfo> getAreas() {
            ArrayList<AreaInfo> list = new ArrayList<>();
            for (ProvinceBean province : getProvinces()) {
                ArrayList<DistrictInfo> cities = new ArrayList<>();
                for (CityBean cityBean : province.getCities()) {
                    cities.add(new DistrictInfo(cityBean.getId(), cityBean.getName(), cityBean.getName()));
                }
                list.add(new AreaInfo(province.getName(), cities));
            }
            return list;
        }
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }
}
