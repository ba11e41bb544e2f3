/*
 * Lists a store's shipping addresses fetched from the server, and lets the user add an address
 * through an editor screen or delete one. It hands a newly created address back to whoever opened
 * it. Server calls go through ApiClient with this activity as the callback. Request codes 1 and 3
 * route each response to the list parser or the delete handler, and every finished request
 * dismisses the loading dialog. Closing through the title bar or the back key goes through
 * handleBackPress, which tells the caller when the address it passed in is no longer listed.
 */
package com.valvato.wzhouhui.model.store.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.LoadingDialog;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.BaseApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.store.adapter.ShippingAddrAdapter;
import com.valvato.wzhouhui.model.store.bean.AddressBean2;
import com.valvato.wzhouhui.model.store.bean.AreaBean;
import com.valvato.wzhouhui.model.store.bean.CityBean;
import com.valvato.wzhouhui.model.store.bean.ProvinceBean;
import com.valvato.wzhouhui.model.store.data.StoreInfo;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.global.team.library.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家收货地址列表界面
 */
public class StoreAddrListActivity extends BaseActivity implements ResponseCallback {

    private CustomTitleBar titleBar;
    private RecyclerView recyclerView;
    private ShippingAddrAdapter adapter;

    /**
     * Request codes let the shared callbacks tell the two server calls apart; they are constant
     * variables, so they can serve as case labels. The editor screen uses the literal code 2
     * instead.
     */
    private final int loadRequestCode = 1;
    private final int deleteRequestCode = 3;

    private String storeId;
    private int from;
    private boolean choosable;

    private AddressBean2 shippingAddr;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_addr_list;
    }

    @Override
    protected void readIntentExtras() {
        // When absent, from defaults to 0, which picks the "choose" title; any other value picks
        // the "manage" title. When absent, choosable defaults to true.
        from = getIntent().getIntExtra("from", 0);
        storeId = getIntent().getStringExtra("storeId");
        choosable = getIntent().getBooleanExtra("choosable", true);
        // The caller's currently selected address; it is read only by handleBackPress to check
        // whether it still exists in the list.
        shippingAddr = (AddressBean2) getIntent().getSerializableExtra("StoreShippingAddrBean");
    }

    @Override
    protected void initViews() {
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ShippingAddrAdapter(this);
        recyclerView.setAdapter(adapter);

        titleBar.setTextCenter(from == 0 ? R.string.chose_store_addr : R.string.manage_store_addr);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });

        titleBar.setTextRight(R.string.add);
        titleBar.showRightText();
        titleBar.setOnClickRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddressEditor();
            }
        });

        // The retry action on the binder's error view reloads the list. The list load uses this
        // binder's loading, content and error states, while delete uses the separate
        // LoadingDialog.
        ActivityBinder.get(this).bind(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadShippingAddressList();
            }
        });

        loadShippingAddressList();
    }

    public boolean isChoosable() {
        return choosable;
    }

    public String getStoreId() {
        return storeId;
    }

    private void loadShippingAddressList() {
        // Switched to content in onRequestSuccess or to error in onRequestFailure, both for
        // loadRequestCode.
        ActivityBinder.get(this).showLoading();

        HashMap<String, Object> params = new HashMap<>();
        params.put("store_id", storeId);
        params.put("delivery_flag", "1");
        ApiClient.request(loadRequestCode, "store.shippingAddressList", params, this);
    }

    /**
     * The response arrives in onRequestSuccess or onRequestFailure under deleteRequestCode.
     */
    public void deleteShippingAddress(String addrId) {
        // This dialog is closed in onRequestFinished, which runs for both success and failure.
        LoadingDialog.show(this, R.string.submiting, true);

        HashMap<String, Object> params = new HashMap<>();
        params.put("address_id", addrId);
        ApiClient.request(deleteRequestCode, "store.deleteShippingAddress", params, this);
    }

    /**
     * Preselects province, city and area in the editor by loosely matching the store's own city
     * and area names against the region tree held in StoreInfo.
     */
    private void openAddressEditor() {
        AreaBean areaBean = null;
        CityBean cityBean = null;
        ProvinceBean provinceBean = null;

        //如果原始收货地址不为空,则显示对应的省/市/县
        StoreInfo info = BaseApplication.getContext().getStoreInfo();
        String cityName = info.getCityName();
        String areaName = info.getAreaName();
        if (!TextUtils.isEmpty(cityName)) {
            // 最后一个匹配的城市生效, 找到匹配的区县时立即结束查找
            search:
            for (ProvinceBean province : info.getProvinces()) {
                ArrayList<CityBean> cities = province.getCities();
                if (cities != null) {
                    for (CityBean city : cities) {
                        // A match holds when either name contains the other; for example, a stored
                        // city "Hangzhou" matches a listed "Hangzhou City". Each matching city
                        // overwrites cityBean and provinceBean, so the last match wins unless an
                        // area match ends the search early.
                        if (city.getName().contains(cityName) || cityName.contains(city.getName())) {
                            cityBean = city;
                            provinceBean = province;
                            ArrayList<AreaBean> areas = city.getAreas();
                            if (areas != null) {
                                for (AreaBean area : areas) {
                                    // With an empty areaName, no area can match; the search then
                                    // scans every province and areaBean stays null.
                                    if (!TextUtils.isEmpty(areaName) && (area.getName().contains(areaName) || areaName.contains(area.getName()))) {
                                        areaBean = area;
                                        break search;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        Intent intent = new Intent(this, StoreAddrEditorActivity.class);
        intent.putExtra("storeId", storeId);
        // Only sent when a city matched; areaBean may still be null here.
        if (cityBean != null) {
            intent.putExtra("provinceBean", provinceBean);
            intent.putExtra("cityBean", cityBean);
            intent.putExtra("areaBean", areaBean);
        }

        // Code 2 is handled in onActivityResult.
        startActivityForResult(intent, 2);
    }

    private void parseAddressList(String response) {
        ArrayList<AddressBean2> dataList = new ArrayList<>();
        //解析json数据
        try {
            JSONObject jsonObject = new JSONObject(response);

            JSONArray dataArray = jsonObject.optJSONArray("data");
            AddressBean2 item;
            // If the response is not JSON or has no "data" array, dataArray is null and the
            // exception is caught. The adapter then receives whatever was parsed before the
            // failure, possibly an empty list.
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject data = dataArray.optJSONObject(i);
                item = new AddressBean2(data);
                dataList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        adapter.setData(dataList);
    }

    private void handleDeleteResponse(String response) {
        String msg = null;
        // Starting at -1 makes an unparseable response count as a failure; only code 0 counts as
        // success.
        int code = -1;
        try {
            JSONObject modeJson = new JSONObject(response);
            msg = modeJson.optString("msg");
            code = modeJson.optInt("code", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (code == 0) {
            if (adapter != null) {
                // Clearing first keeps deleted rows from showing while the list reloads.
                adapter.clear();
                loadShippingAddressList();
            }
        } else {
            // optString yields an empty string when "msg" is missing, so the generic failure text
            // is used instead.
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.requestfailed);
            }
            ToastUtil.show(this, msg);
        }
    }

    @Override
    public void onRequestSuccess(int requestCode, Object tag, String response) {
        switch (requestCode) {
            case loadRequestCode:
                parseAddressList(response);
                // Shown after parsing, so a response that fails to parse still ends on an empty
                // list rather than the loading state.
                ActivityBinder.get(this).showContent();
                break;

            case deleteRequestCode:
                handleDeleteResponse(response);
                break;
        }
    }

    @Override
    public void onRequestFailure(int requestCode, Object tag) {
        switch (requestCode) {
            case loadRequestCode:
                ActivityBinder.get(this).showError();
                break;

            case deleteRequestCode:
                ToastUtil.show(this, R.string.network_error);
                break;
        }
    }

    @Override
    public void onRequestFinished(int requestCode, Object tag) {
        // Only the delete path opens this dialog; the list load's state is managed by
        // ActivityBinder instead.
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // The editor returned an address, which is passed straight through to this
                    // screen's caller under the same key before closing.
                    if (data != null) {
                        AddressBean2 bean = (AddressBean2) data.getSerializableExtra("StoreShippingAddrBean");

                        Intent intent = new Intent();
                        intent.putExtra("StoreShippingAddrBean", bean);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // With no data, the screen stays open and refreshes the list so it shows
                        // the editor's changes.
                        adapter.clear();
                        loadShippingAddressList();
                    }
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleBackPress() {
        // The check applies only when the screen is choosable and the caller passed an address
        // with a non-empty id.
        if (isChoosable() && shippingAddr != null && !TextUtils.isEmpty(shippingAddr.getAddressId())) {
            boolean hasShippingAddr = false;
            ArrayList<AddressBean2> addrs = adapter.getData();
            if (addrs != null) {
                for (AddressBean2 bean : addrs) {
                    if (shippingAddr.getAddressId().equals(bean.getAddressId())) {
                        hasShippingAddr = true;
                        break;
                    }
                }
            }

            // For example, if the caller passed address id "12" and the user deleted it, "12" is
            // no longer in the adapter. The caller then gets RESULT_OK with an empty intent, so it
            // can drop its stale selection.
            if (!hasShippingAddr) {
                setResult(RESULT_OK, new Intent());
                Logger.log("store addr is not contains");
                finish();
                return;
            }
        }

        Logger.log("store addr is already contains");
        // No result is set on this path, so the caller receives Android's default RESULT_CANCELED
        // unless a result was set earlier.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The back key is consumed here so that it takes the same path as the title bar's left
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

}
