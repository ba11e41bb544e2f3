/*
 * Lets the user pick a store address on a Baidu map that must stay inside the province, city and
 * area passed in the intent. initViews shows a loading overlay and decides through
 * isLocationMismatch whether a region center is needed. That center comes from a district search
 * or from loadCityCenter, and initMap then starts once-a-second location fixes. The first fix can
 * be replaced by the center, and each fix or finished map drag is reverse-geocoded, so
 * onGetReverseGeoCodeResult either lists nearby POIs or shows an out-of-region banner. Tapping
 * search opens StoreManualSearchActivity, and its result goes back to the caller through
 * finishWithAddress.
 */
package com.valvato.wzhouhui.model.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearch;
import com.baidu.mapapi.search.district.DistrictSearchOption;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ActivityBinder;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.BaseApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.store.adapter.PoiAdapter;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地址详细
 */
@NBSInstrumented
public class StoreAddrDetailActivity extends BaseActivity implements TextWatcher, View.OnClickListener, BDLocationListener, BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener, TraceFieldInterface {
    private View containerView;
    private CustomTitleBar titleBar;
    private TextView addressText;
    private EditText searchEdit;
    private View mapCenterView, clearView;

    private MapView mapView;
    private BaiduMap baiduMap;
    private MyLocationConfiguration.LocationMode locationMode;

    private LocationClient locationClient;
    private GeoCoder geoCoder;

    private RecyclerView recyclerView;
    private PoiAdapter adapter;

    private View outOfCityLayout;
    private TextView outOfCityText;

    /**
     * Region the address must fall in. It is read from the intent, initViews turns null into empty
     * strings, and every match below is a substring test in either direction.
     */
    private String province, city, area;
    /**
     * Request code for StoreManualSearchActivity; onActivityResult acts only on this code.
     */
    private final int manualSearchRequestCode = 1;

    /**
     * Region center set by the district search or by loadCityCenter. 0 means not found, and
     * onReceiveLocation overrides the first fix only when centerLat is non-zero.
     */
    private double centerLat, centerLng;
    /**
     * Map center recorded when a drag finishes. Once both values are non-zero, every later
     * location fix reverse-geocodes this point instead of the device position, so the POI list
     * follows the drag rather than the GPS.
     */
    private double alat, alng;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_addr_detail;
    }

    @Override
    protected void readIntentExtras() {
        province = getIntent().getStringExtra("province");
        city = getIntent().getStringExtra("city");
        area = getIntent().getStringExtra("area");
    }

    @Override
    protected void initViews() {
        // Attaches and shows a loading overlay. Every branch below dismisses it and reveals the
        // container just before initMap.
        ActivityBinder.with(this).attach(this);
        ActivityBinder.with(this).show();

        containerView = findViewById(R.id.layout_container);
        containerView.setVisibility(View.INVISIBLE);

        titleBar = findViewById(R.id.headview);
        titleBar.setTextCenter(getResources().getString(R.string.detail_address_title));
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        addressText = findViewById(R.id.tv_addr);
        searchEdit = findViewById(R.id.et_search);
        mapCenterView = findViewById(R.id.iv_map_center);
        clearView = findViewById(R.id.v_clear);
        outOfCityLayout = findViewById(R.id.layout_outofcity);
        outOfCityText = findViewById(R.id.tv_outofcity);
        mapView = findViewById(R.id.mapview);
        recyclerView = findViewById(R.id.recyclerview);

        clearView.setVisibility(View.GONE);
        outOfCityLayout.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Empty strings replace null, so the later isEmpty, contains and city.isEmpty calls cannot
        // throw on missing extras.
        province = province == null ? "" : province;
        city = city == null ? "" : city;
        area = area == null ? "" : area;

        String address = BaseApplication.getContext().getStoreInfo().getAddressText(city, area);
        address = address == null ? "" : address;
        addressText.setText(address);

        clearView.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        outOfCityLayout.setOnClickListener(this);

        searchEdit.addTextChangedListener(this);

        adapter = new PoiAdapter(context);
        recyclerView.setAdapter(adapter);

        // 加载城市中心坐标
        if (isLocationMismatch()) {
            // With a city name, the Baidu district search supplies the center asynchronously.
            // Without one, loadCityCenter resolves it from the bundled asset, falling back to the
            // province.
            if (!TextUtils.isEmpty(city)) {
                DistrictSearch mDistrictSearch = DistrictSearch.newInstance();
                mDistrictSearch.searchDistrict(new DistrictSearchOption().cityName(city).districtName(area));

                mDistrictSearch.setOnDistrictSearchListener(new OnGetDistricSearchResultListener() {
                    @Override
                    public void onGetDistrictResult(DistrictResult districtResult) {
                        if (districtResult != null && districtResult.getCenterPt() != null) {
                            centerLat = districtResult.getCenterPt().latitude;
                            centerLng = districtResult.getCenterPt().longitude;
                        }
                        // A missing or zero district center falls back to the asset lookup. If
                        // that also yields 0, the first device fix is used unchanged.
                        if (centerLat == 0 || centerLng == 0) {
                            double[] array = loadCityCenter();
                            centerLat = array[0];
                            centerLng = array[1];
                        }
                        ActivityBinder.with(StoreAddrDetailActivity.this).dismiss();
                        containerView.setVisibility(View.VISIBLE);
                        initMap();
                    }
                });
            } else {
                double[] array = loadCityCenter();
                centerLat = array[0];
                centerLng = array[1];
                ActivityBinder.with(StoreAddrDetailActivity.this).dismiss();
                containerView.setVisibility(View.VISIBLE);
                initMap();
            }
        } else {
            // The region already matches the saved store location, so no center is set and the
            // first device fix positions the map.
            ActivityBinder.with(StoreAddrDetailActivity.this).dismiss();
            containerView.setVisibility(View.VISIBLE);
            initMap();
        }
    }

    /**
     * True when the requested region differs from the store's saved one: either the saved city or
     * area is empty while the requested one is set, or both are set and neither contains the
     * other. Example: saved "Hang" against requested "Hangzhou" matches, because one contains the
     * other. Two empty values never count as a mismatch.
     */
    private boolean isLocationMismatch() {
        String storeCity = BaseApplication.getContext().getStoreInfo().getStoreCity();
        String storeArea = BaseApplication.getContext().getStoreInfo().getStoreArea();

        boolean cityNull = TextUtils.isEmpty(storeCity) && !TextUtils.isEmpty(city);
        boolean areaNull = TextUtils.isEmpty(storeArea) && !TextUtils.isEmpty(area);
        boolean cityContains = !TextUtils.isEmpty(storeCity) && !TextUtils.isEmpty(city) && (!city.contains(storeCity) && !storeCity.contains(city));
        boolean areaContains = !TextUtils.isEmpty(storeArea) && !TextUtils.isEmpty(area) && (!area.contains(storeArea) && !storeArea.contains(area));

        return cityNull || areaNull || cityContains || areaContains;

    }

    /**
     * 加载地图中心点
     */
    private double[] loadCityCenter() {

        // Parses the asset's first line as JSON and looks for a name that contains, or is
        // contained by, city. It searches "municipalities", then "other", then each province's
        // "cities", and finally matches province against the province names. Returns {lat, lng},
        // or {0, 0} if nothing matches or anything throws.
        BufferedReader reader = null;
        double[] latLng = new double[]{0, 0};
        try {
            InputStream is = getAssets().open("BaiduMapCityCenter");
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            reader = new BufferedReader(isr);

            // Only the first line is read, so the whole JSON object must sit on that line.
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(reader.readLine());
            JSONArray regionArray = jsonObject.optJSONArray("municipalities");

            String gps = null;

            for (int i = 0; i < regionArray.length(); i++) {
                JSONObject obj = regionArray.optJSONObject(i);
                String n = obj.optString("n");
                // An empty city never matches here, so all three city searches fail and control
                // reaches the province fallback.
                if (!city.isEmpty() && (n.contains(city) || city.contains(n))) {
                    gps = obj.optString("g");
                    break;
                }
            }

            if (gps == null) {
                regionArray = jsonObject.optJSONArray("other");
                for (int i = 0; i < regionArray.length(); i++) {
                    JSONObject obj = regionArray.optJSONObject(i);
                    String n = obj.optString("n");
                    if (!city.isEmpty() && (n.contains(city) || city.contains(n))) {
                        gps = obj.optString("g");
                        break;
                    }
                }
            }

            if (gps == null) {
                regionArray = jsonObject.optJSONArray("provinces");
                // The labeled break leaves both nested loops on the first matching city.
                provinceLoop:
                for (int i = 0; i < regionArray.length(); i++) {
                    JSONObject obj = regionArray.optJSONObject(i);
                    JSONArray cityArray = obj.optJSONArray("cities");

                    for (int j = 0; j < cityArray.length(); j++) {
                        JSONObject objj = cityArray.optJSONObject(j);
                        String n = objj.optString("n");

                        if (!city.isEmpty() && (n.contains(city) || city.contains(n))) {
                            gps = objj.optString("g");
                            break provinceLoop;
                        }
                    }
                }
            }

            if (gps != null) {
                double lng, lat;
                // "g" holds "lng,lat", possibly several pairs joined by "|", and only the first
                // pair is used. For example "120.1,30.2|121.0,31.0" gives lng 120.1 and lat 30.2.
                if (gps.contains("|")) {
                    gps = gps.split("\\|")[0];
                    String[] array = gps.split(",");
                    lng = Double.valueOf(array[0]);
                    lat = Double.valueOf(array[1]);
                } else {
                    String[] array = gps.split(",");
                    lng = Double.valueOf(array[0]);
                    lat = Double.valueOf(array[1]);
                }

                if (lng != Integer.MIN_VALUE) {
                    Logger.log("BaiduMapCityCenter: " + city + area + "lat=" + lat + ", lng=" + lng);
                    // Stored as [lat, lng], the reverse of the asset's order.
                    latLng[0] = lat;
                    latLng[1] = lng;
                }
            } else {
                if (!TextUtils.isEmpty(province)) {
                    regionArray = jsonObject.optJSONArray("provinces");
                    for (int i = 0; i < regionArray.length(); i++) {
                        JSONObject obj = regionArray.optJSONObject(i);
                        if (obj != null) {
                            String n = obj.optString("n");
                            // Only top-level province entries are compared, and null entries are
                            // skipped.
                            if (n.contains(province) || province.contains(n)) {
                                gps = obj.optString("g");
                                break;
                            }
                        }
                    }

                    if (gps != null) {
                        double lng, lat;
                        if (gps.contains("|")) {
                            gps = gps.split("\\|")[0];
                            String[] array = gps.split(",");
                            lng = Double.valueOf(array[0]);
                            lat = Double.valueOf(array[1]);
                        } else {
                            String[] array = gps.split(",");
                            lng = Double.valueOf(array[0]);
                            lat = Double.valueOf(array[1]);
                        }

                        if (lng != Integer.MIN_VALUE) {
                            Logger.log("BaiduMapCityCenter: " + city + area + "lat=" + lat + ", lng=" + lng);
                            latLng[0] = lat;
                            latLng[1] = lng;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, such as a missing asset, a missing array or a bad number, is printed
            // and leaves the result at {0, 0}.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return latLng;
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        // Builds the map at zoom 18 with the my-location layer on. It also registers this activity
        // for map moves and starts the location client, whose fixes arrive in onReceiveLocation.
        MapStatusUpdate msUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18).build());
        baiduMap = mapView.getMap();
        baiduMap.setMapStatus(msUpdate);
        baiduMap.setOnMapStatusChangeListener(this);
        baiduMap.setMyLocationEnabled(true);

        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, true, null));

        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(this);

        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        // Fixes arrive every 1000 ms, so onReceiveLocation and its reverse geocoding repeat each
        // second until onDestroy stops the client.
        option.setScanSpan(1000);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            // The search field works as a button. Tapping it opens StoreManualSearchActivity with
            // type 1, plus the region only when city is set, and the result arrives in
            // onActivityResult.
            case R.id.et_search:
                Intent intent = new Intent(this, StoreManualSearchActivity.class);
                if (!TextUtils.isEmpty(city)) {
                    intent.putExtra("manualTempCity", city);
                    intent.putExtra("manualTempArea", area);
                }
                int toManualSearchType = 1;
                intent.putExtra("toManualSearchType", toManualSearchType);
                startActivityForResult(intent, manualSearchRequestCode);
                break;
            case R.id.v_clear:
                // Emptying the text triggers afterTextChanged, which hides the clear button again.
                searchEdit.setText("");
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        String content = editable.toString().trim();
        // The clear button shows only while the trimmed text is non-empty, so whitespace alone
        // keeps it hidden.
        if (TextUtils.isEmpty(content)) {
            clearView.setVisibility(View.GONE);
        } else {
            clearView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True until the first location callback. Only that callback substitutes the region center and
     * animates the map to the fix.
     */
    private boolean firstLocate = true;

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Fixes that arrive before initMap has created the map are ignored.
        if (bdLocation == null || baiduMap == null) return;

        // Only centerLat is tested, because both center coordinates are set together.
        if (firstLocate && centerLat != 0) {
            bdLocation.setLatitude(centerLat);
            bdLocation.setLongitude(centerLng);
        }

        MyLocationData data = new MyLocationData.Builder()
                .accuracy(bdLocation.getRadius())
                .direction(bdLocation.getDirection())
                .latitude(bdLocation.getLatitude())
                .longitude(bdLocation.getLongitude()).build();
        baiduMap.setMyLocationData(data);

        // The geocoder is created lazily on the first fix, and onMapStatusChangeFinish reuses the
        // same instance.
        if (geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
        }
        ReverseGeoCodeOption reverseOption = new ReverseGeoCodeOption();

        if (firstLocate) {
            firstLocate = false;

            LatLng point = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(point, 18);
            baiduMap.animateMapStatus(update);

        }

        // A zero in either coordinate counts as no finished drag yet.
        if (alat != 0 && alng != 0) {
            reverseOption.location(new LatLng(alat, alng));
        } else {
            reverseOption.location(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()));
        }

        geoCoder.reverseGeoCode(reverseOption);
        geoCoder.setOnGetGeoCodeResultListener(this);
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        try {

            LatLng center = mapStatus.target;

            // Reverse-geocodes the new center and stores it in alat/alng, so later location fixes
            // keep querying it. Any exception here is printed and ignored.
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(center));

            alat = center.latitude;
            alng = center.longitude;

            // Scrolls back to the top so the upcoming results start in view.
            if (recyclerView.getAdapter().getItemCount() > 0) {
                recyclerView.scrollToPosition(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A null result leaves both the list and the banner as they were.
        if (reverseGeoCodeResult != null) {
            ReverseGeoCodeResult.AddressComponent component = reverseGeoCodeResult.getAddressDetail();
            boolean querySuccess = true;
            if (component != null) {
                String mapCity = component.city;
                String mapDistrict = component.district;

                Logger.log("mapCityAndDistrict mapCity:" + mapCity);
                Logger.log("mapCityAndDistrict mapDistrict:" + mapDistrict);

                // Missing names on either side count as inside the region. Otherwise city and
                // district must both match by substring in either direction; for example area
                // "North District" against map district "North" passes.
                if (TextUtils.isEmpty(mapCity) || TextUtils.isEmpty(mapDistrict) || TextUtils.isEmpty(city) || TextUtils.isEmpty(area)) {
                    querySuccess = true;
                } else {
                    boolean matchCity = mapCity.contains(city) || city.contains(mapCity);
                    boolean matchArea = mapDistrict.contains(area) || area.contains(mapDistrict);
                    querySuccess = matchCity && matchArea;
                }
            } else {
                querySuccess = true;
            }

            if (!querySuccess) {
                outOfCityLayout.setVisibility(View.VISIBLE);
                // The banner names the required region and the list is emptied, so nothing outside
                // the region can be picked.
                outOfCityText.setText(Html.fromHtml("当前地点超出了<font color='#e61773'>" + city + area + "</font>，请拖动地图重新选择"));
                adapter.clear();
            } else {
                List<PoiInfo> poiList = reverseGeoCodeResult.getPoiList();
                List<PoiInfo> sortList = new ArrayList<>();
                // keep only POIs that have an address and a location
                if (poiList != null) {
                    for (PoiInfo info : poiList) {
                        // A coordinate of exactly 0 is treated as missing.
                        if (!TextUtils.isEmpty(info.address) && info.location != null && info.location.latitude != 0 && info.location.longitude != 0) {
                            sortList.add(info);
                        }
                    }
                }
                adapter.setData(sortList);
                outOfCityLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Returns the address and coordinates to the caller with RESULT_OK and closes. The parameters
     * shadow the alat/alng fields.
     */
    public void finishWithAddress(String address, double alat, double alng) {
        Intent data = new Intent();
        data.putExtra("address", address);
        data.putExtra("latitude", alat);
        data.putExtra("longitude", alng);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful manual search is handled, and its result is passed straight through to
        // this activity's caller, with 0 for missing coordinates.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case manualSearchRequestCode:
                    finishWithAddress(data.getStringExtra("address"), data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the map is only set up once the city center is known
        if (locationClient != null) {
            locationClient.stop();
        }
        if (baiduMap != null) {
            baiduMap.setMyLocationEnabled(false);
        }
        // mapView is looked up in initViews, so unlike the fields above it is not checked for
        // null.
        mapView.onDestroy();
        if (geoCoder != null) {
            geoCoder.destroy();
        }
    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Starts the NBS trace under the class name, and the lifecycle overrides below report
        // post-create, post-resume, start and stop under the same name.
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
