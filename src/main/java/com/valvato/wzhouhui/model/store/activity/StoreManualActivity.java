/*
 * Lets the user choose where to shop by picking a city and area, searching, locating the device,
 * or choosing one of the saved delivery addresses listed below. The saved-address list is fetched
 * through ApiClient each time the screen resumes, and its response fills the adapter. The
 * hand-picked city and area are kept in manualCity and manualArea and passed to the area chooser,
 * the search screen and the address editor. Those screens report back through onActivityResult
 * using the type request codes. A fromType of 3 changes the flow, so that search and location
 * results close this screen.
 */
package com.valvato.wzhouhui.model.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ActivityBinder;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.BaseApplication;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.model.store.adapter.AddressAdapter;
import com.valvato.wzhouhui.model.store.bean.AddressBean2;
import com.valvato.wzhouhui.model.store.bean.AreaBean;
import com.valvato.wzhouhui.model.store.bean.CityBean;
import com.valvato.wzhouhui.model.store.bean.ProvinceBean;
import com.valvato.wzhouhui.model.store.helper.LocationManager;
import com.valvato.wzhouhui.model.store.data.StoreInfo;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class StoreManualActivity extends BaseActivity implements View.OnClickListener, ResponseCallback, TraceFieldInterface {
    private CustomTitleBar titleBar;
    private EditText searchEdit;
    private View addAddrLayout;
    private TextView locationText;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private AddressAdapter addressAdapter;
    /**
     * Request codes for the child screens. typeLocation is instead the ApiClient request id of the
     * saved-address list, and the data callbacks match on it.
     */
    private final int typeProvince = 0x03;
    private final int typeLocation = 0x04;
    private final int typeSearch = 0x06;
    private final int typeAddress = 0x05;
    /**
     * City and area picked by hand, from the launch intent or from the area chooser. When
     * manualArea is empty, openAddAddress falls back to the store info's current city and area.
     */
    private String manualCity;
    private String manualArea;
    /**
     * Launch mode from the "fromType" extra, 0 by default; only the value 3 changes behavior, in
     * openSearch and finishIfFromType.
     */
    private int fromType;
    private TextView selectedAreaText;
    private View areaSelectedView;
    private View availableAddrLayout;
    private View locationLayout;

    /**
     * The address list is reloaded on every resume, so it also refreshes on return from the login,
     * list or editor screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadAddressList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_coupon_manual;
    }

    @Override
    protected void initData() {
        fromType = getIntent().getIntExtra("fromType", 0);
    }

    @Override
    protected void initView() {
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setTextCenter(R.string.chose_store_addr);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // The right title action opens the saved-address list, or the login screen when no user is
        // logged in.
        titleBar.setTextRight(R.string.manager);
        titleBar.setOnClickRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                openAddressList();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        selectedAreaText = (TextView) findViewById(R.id.tv_area_selected);
        locationText = (TextView) findViewById(R.id.tv_location);
        areaSelectedView = findViewById(R.id.v_area_selected);
        availableAddrLayout = findViewById(R.id.layout_avai_addr);
        locationLayout = findViewById(R.id.layout_location);
        searchEdit = (EditText) findViewById(R.id.et_search);
        addAddrLayout = findViewById(R.id.layout_add_addr);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        addressAdapter = new AddressAdapter(this);
        recyclerView.setAdapter(addressAdapter);

        // The overlay's retry click requests the address list again.
        ActivityBinder.of(this).attachToActivity(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                loadAddressList();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        searchEdit.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        selectedAreaText.setOnClickListener(this);
        areaSelectedView.setOnClickListener(this);
        addAddrLayout.setOnClickListener(this);
        String addressText = "";
        // The location line shows the name of the first POI of the last known location. With no
        // location, no POI list or an empty one, it falls back to the can-not-locate text.
        BDLocation bdLocation = BaseApplication.getContext().getStoreInfo().getLocation();
        if (bdLocation != null) {
            List<Poi> poiList = bdLocation.getPoiList();
            if (poiList != null) {
                if (poiList.size() > 0) {
                    addressText = poiList.get(0).getName();
                }
            }
        }
        if (TextUtils.isEmpty(addressText)) {
            locationText.setText(R.string.can_not_location);
        } else {
            locationText.setText(addressText);
        }
        // With "useTemp" set, the manual city and area are read from this intent; otherwise the
        // current area text from store info is shown.
        boolean fromStoreIndex = getIntent().getBooleanExtra("useTemp", false);
        applyManualArea(fromStoreIndex, getIntent());
    }

    public int getFromType() {
        return fromType;
    }

    /**
     * Opens the address editor prefilled with the best-matching province, city and area, or the
     * login screen when no user is logged in. The names matched are the hand-picked city and area
     * when an area was picked, otherwise the store info's current ones. Matching is by substring
     * in either direction. For example, a city named "North City" matches a search for "North" and
     * also one for "North City District".
     */
    private void openAddAddress() {
        if (!LoginManager.getInstance().isLoggedIn()) { //没有登录，直接跳到登录界面
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else { //已经登录，进入添加地址
            StoreInfo storeInfo = BaseApplication.getContext().getStoreInfo();
            Logger.log("addAddr manualTempCity:" + manualCity);
            Logger.log("addAddr manualTempArea:" + manualArea);
            Logger.log("addAddr getCurrentCity:" + storeInfo.getCurrentCity());
            Logger.log("addAddr getCurrentArea:" + storeInfo.getCurrentArea());
            String currentAreaCityName;
            String currentAreaName;
            if (!TextUtils.isEmpty(manualArea)) {//选择了地址
                currentAreaCityName = manualCity;
                currentAreaName = manualArea;
            } else {
                currentAreaCityName = storeInfo.getCurrentCity();
                currentAreaName = storeInfo.getCurrentArea();
            }
            ProvinceBean selProvinceBean = null;
            CityBean selCityBean = null;
            AreaBean selAreaBean = null;
            // the last matching city wins unless one of its areas matches too
            searchArea:
            {
                if (!TextUtils.isEmpty(currentAreaCityName)) {
                    List<ProvinceBean> provinceBeans = storeInfo.getProvinces();
                    for (ProvinceBean provinceBean : provinceBeans) {
                        ArrayList<CityBean> cityBeans = provinceBean.getCities();
                        if (cityBeans != null) {
                            for (CityBean cityBean : cityBeans) {
                                if (cityBean.getName().contains(currentAreaCityName) || currentAreaCityName.contains(cityBean.getName())) {//市名称
                                    selCityBean = cityBean;
                                    selProvinceBean = provinceBean;
                                    ArrayList<AreaBean> areaBeans = cityBean.getAreas();
                                    if (areaBeans != null) {
                                        for (AreaBean areaBean : areaBeans) {
                                            // An empty area name never matches. The loops then
                                            // scan every province and city and keep the last
                                            // matching city with a null area.
                                            if (!TextUtils.isEmpty(currentAreaName) && (areaBean.getName().contains(currentAreaName) || currentAreaName.contains(areaBean.getName()))) {//区县名称
                                                selAreaBean = areaBean;
                                                // Leaving the labeled block stops all three loops at
                                                // the first area match, keeping the city and
                                                // province it was found under.
                                                break searchArea;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Intent intent = new Intent(this, com.valvato.wzhouhui.model.store.activity.StoreAddrEditorActivity.class);
            // Extras are added only when a city matched, and areaBean may still be null. An OK
            // result from the editor reloads the list in onActivityResult.
            if (selCityBean != null) {
                intent.putExtra("provinceBean", selProvinceBean);
                intent.putExtra("cityBean", selCityBean);
                intent.putExtra("areaBean", selAreaBean);
            }
            startActivityForResult(intent, typeAddress);
        }
    }

    /**
     * Opens the list with choosable set to false and from set to 1, using a plain startActivity,
     * so no result returns here.
     */
    private void openAddressList() {
        if (!LoginManager.getInstance().isLoggedIn()) {//没有登录，直接跳到登录界面
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else { //已经登录，进入地址列表
            Intent intent = new Intent(this, StoreAddrListActivity.class);
            intent.putExtra("choosable", false);
            intent.putExtra("from", 1);
            startActivity(intent);
        }
    }


    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            //编辑搜索栏
            case R.id.et_search:
                openSearch();
                break;
            //添加地址
            case R.id.layout_add_addr:
                openAddAddress();
                break;
            //地址选择
            case R.id.tv_area_selected:
            case R.id.v_area_selected:
                openAreaChooser();
                break;
            //定位
            case R.id.layout_location:
                locate();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Shows the loading state and requests the saved addresses with delivery_flag 1. The answer
     * arrives in onDataSuccess or onDataError under the typeLocation id.
     */
    private void loadAddressList() {
        ActivityBinder.of(StoreManualActivity.this).showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("delivery_flag", "1");
        ApiClient.request(typeLocation, "store.shippingAddressList", params, this);
    }

    /**
     * Passes the current manual choice when a city is set. The chooser's OK result is applied
     * through applyManualArea.
     */
    private void openAreaChooser() {
        Intent intent = new Intent(this, StoreManualChoseActivity.class);
        if (!TextUtils.isEmpty(manualCity)) {
            intent.putExtra("manualTempCity", manualCity);
            intent.putExtra("manualTempArea", manualArea);
        }
        startActivityForResult(intent, typeProvince);
    }

    /**
     * Only with fromType 3 is the search started for a result, and an OK result then closes this
     * screen too. In other modes this screen stays open beneath the search.
     */
    private void openSearch() {
        Intent intent = new Intent(this, StoreManualSearchActivity.class);
        if (!TextUtils.isEmpty(manualCity)) {
            intent.putExtra("manualTempCity", manualCity);
            intent.putExtra("manualTempArea", manualArea);
        }
        if (getFromType() == 3) {
            intent.putExtra("toManualSearchType", fromType);
            startActivityForResult(intent, typeSearch);
        } else {
            startActivity(intent);
        }
    }

    /**
     * In mode 3 it clears the stored address, refreshes store info, closes the screen and returns
     * true. In any other mode it does nothing and returns false.
     */
    public boolean finishIfFromType() {
        boolean need = false;
        if (getFromType() == 3) {//返回
            BaseApplication.getContext().getStoreInfo().setAddress((AddressBean2) null);
            BaseApplication.getContext().getStoreInfo().refresh();
            finish();
            need = true;
        }
        return need;
    }

    /**
     * The visible progress bar also acts as a guard, so a tap during locating starts nothing new.
     * The callback runs whether or not locating succeeded. In mode 3 it closes this screen through
     * finishIfFromType. Otherwise it hides the progress bar and, if the main activity exists, asks
     * that activity's store manager to refresh.
     */
    private void locate() {
        if (!progressBar.isShown()) {
            progressBar.setVisibility(View.VISIBLE);
            LocationManager.getInstance().setCallback(new LocationManager.LocationCallback() {
                @Override
                public void onLocationResult(boolean success, BDLocation result) {
                    if (!finishIfFromType()) {
                        progressBar.setVisibility(View.GONE);
                        MainActivity homeActivity = ActivityTracker.getMainActivity();
                        if (homeActivity != null) {
                            homeActivity.getStoreManager().refresh(false, true);
                        }
                    }
                }
            });
            LocationManager.getInstance().start();
        }
    }

    @Override
    public void onDataSuccess(int requestId, Object tag, String response) {
        if (!isFinishing()) {
            switch (requestId) {
                case typeLocation:
                    parseAddressList(response);
                    ActivityBinder.of(StoreManualActivity.this).showContent();
                    break;
            }
        }
    }

    @Override
    public void onDataError(int requestId, Object tag) {
        if (!isFinishing()) {
            switch (requestId) {
                case typeLocation:
                    ActivityBinder.of(StoreManualActivity.this).showError();
                    break;
            }
        }
    }

    @Override
    public void onDataFinished(int requestId, Object tag) {
        if (isFinishing())
            return;
    }

    /**
     * Builds one AddressBean2 for each element of the "data" array. Any exception, including one
     * from a missing array, is caught, and the entries collected before it are still shown. The
     * available-address section is hidden when the adapter ends up empty.
     */
    private void parseAddressList(String response) {
        ArrayList<AddressBean2> addressBeans = new ArrayList<>();
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response);
            JSONArray dataJsonArray = jsonObject.optJSONArray("data");
            for (int i = 0; i < dataJsonArray.length(); i++) {
                JSONObject addrJsonObject = dataJsonArray.optJSONObject(i);
                AddressBean2 addressBean = new AddressBean2(addrJsonObject);
                addressBeans.add(addressBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        addressAdapter.setData(addressBeans);
        availableAddrLayout.setVisibility(addressAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * With fromStoreIndex true, it reads the city and area from the given intent and shows their
     * combined text; otherwise it shows the current area from store info. An empty text shows the
     * please-choose prompt. The manual fields are overwritten even when the intent lacks the
     * extras, in which case they become null.
     */
    private void applyManualArea(boolean fromStoreIndex, Intent data) {
        String area;
        if (fromStoreIndex) {
            manualCity = data.getStringExtra("manualTempCity");
            manualArea = data.getStringExtra("manualTempArea");
            area = BaseApplication.getContext().getStoreInfo().getAreaText(manualCity, manualArea);
        } else {
            area = BaseApplication.getContext().getStoreInfo().getCurrentAreaText();
        }
        if (!TextUtils.isEmpty(area)) {
            selectedAreaText.setText(area);
        } else {
            selectedAreaText.setText(R.string.please_chooice);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 成功
        if (resultCode == Activity.RESULT_OK) {
            // Only OK results act; a cancelled child screen leaves everything unchanged.
            switch (requestCode) {
                case typeProvince:
                    applyManualArea(true, data);
                    break;
                case typeAddress://添加地址后，刷新页面
                    loadAddressList();
                    break;
                case typeSearch://搜索，返回店铺页
                    finish();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates that locate() may have started, because their callback touches
        // this activity's views.
        LocationManager.getInstance().stop();
    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    /**
     * As in the other lifecycle overrides, tracing starts here after the super call.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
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
