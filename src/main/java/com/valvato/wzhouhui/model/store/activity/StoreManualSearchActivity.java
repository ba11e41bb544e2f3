/*
 * Searches addresses through the Baidu map SuggestionSearch and acts on the one the user picks.
 * Each text change sends a suggestion request scoped to limitCity, or to the country name when no
 * city is set. Results arrive asynchronously in onGetSuggestionResult, which filters them and
 * fills AddressSearchAdapter. limitCity and limitArea are set by applyIntent, first from the
 * launching intent and later from StoreManualChoseActivity's result under request code 3.
 * onAddressChosen then saves, returns or does both according to the toManualSearchType extra. The
 * SuggestionSearch created in initView is released in onDestroy.
 */
package com.valvato.wzhouhui.model.store.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.widget.CustomTitleBar;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.BaseApplication;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.store.adapter.AddressSearchAdapter;
import com.valvato.wzhouhui.model.store.bean.SuggestionAddress;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.logic.util.AppUtils;

import java.util.ArrayList;

/**
 * 门店搜索页
 */
public class StoreManualSearchActivity extends BaseActivity implements View.OnClickListener,
        OnGetSuggestionResultListener {

    private CustomTitleBar titleBar;
    private TextView areaSelectedText;
    private TextView cancelText;
    private TextView emptyResultText;
    private View areaSelectedView;
    private View clearView;
    private EditText searchEditText;
    private RecyclerView recyclerView;

    private AddressSearchAdapter adapter;

    private String tempCity;
    private String tempArea;

    // 地图搜索
    private SuggestionSearch suggestionSearch;

    // 限制搜索地址列表，如果当前选择的城市有值，则限制在搜索结果里只显示当前城市
    private String limitCity;
    private String limitArea;

    // 0,门店  1,地址详情
    private int searchType;
    /**
     * The value 3 serves both as the request code for the city picker and as the searchType
     * handled by the last branch of onAddressChosen.
     */
    private final int requestCode = 3;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_manual_search;
    }

    @Override
    protected void initData() {
        // 门店搜索类型
        searchType = getIntent().getIntExtra("toManualSearchType", 0);
    }

    @Override
    protected void initView() {
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setTextCenter(R.string.store_address);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        areaSelectedText = (TextView) findViewById(R.id.tv_area_selected);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        emptyResultText = (TextView) findViewById(R.id.tv_empty_result);
        areaSelectedView = findViewById(R.id.v_area_selected);
        clearView = findViewById(R.id.v_clear);
        searchEditText = (EditText) findViewById(R.id.et_search);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new AddressSearchAdapter(this);
        recyclerView.setAdapter(adapter);

        clearView.setVisibility(View.GONE);

        // Must run after the views are found because it writes areaSelectedText; false lets it
        // fall back to the saved city and area on first entry.
        applyIntent(false, getIntent());

        // Type 1 hides the area selector and registers no click on it, so its limit can come only
        // from the launching intent or the saved data.
        if (searchType == 1) {
            areaSelectedView.setVisibility(View.GONE);
        } else {
            areaSelectedView.setVisibility(View.VISIBLE);

            areaSelectedText.setOnClickListener(this);
            areaSelectedView.setOnClickListener(this);
        }

        clearView.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        // 地址搜索
        suggestionSearch = SuggestionSearch.newInstance();
        // Responses to every request made in afterTextChanged come back to this activity's
        // onGetSuggestionResult.
        suggestionSearch.setOnGetSuggestionResultListener(this);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyWord = s.toString().trim();

                // An empty or spaces-only keyword sends no request; it clears the results and
                // brings back the list in place of the empty text.
                if (TextUtils.isEmpty(keyWord)) {
                    clearView.setVisibility(View.GONE);

                    adapter.clear();
                    emptyResultText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    clearView.setVisibility(View.VISIBLE);

                    // The limit city also scopes the request. When it is empty, the R.string.china
                    // text is sent as the city instead.
                    String defaultCity = getLimitCity();
                    Logger.debug("地址测试" + ("3") + defaultCity);
                    if (TextUtils.isEmpty(defaultCity)) {
                        defaultCity = getString(R.string.china);
                    }
                    SuggestionSearchOption option = new SuggestionSearchOption()
                        .keyword(keyWord)
                        .city(defaultCity);
                    suggestionSearch.requestSuggestion(option);
                }
            }
        });
    }

    /**
     * Type 0 saves the address, refreshes the main store manager and finishes. Type 1
     * returns the address and coordinates. Type 3 saves the address and returns with no extras.
     * Any other type does nothing.
     */
    public void onAddressChosen(SuggestionAddress address) {

        //门店搜索
        if (searchType == 0) {
            Logger.debug("addressSearch currentRange:" + address.getAddress());
            // 选择用户选择的
            BaseApplication.getContext().getStoreInfo().saveAddress(
                address.getCity(),
                address.getDistrict(),
                address.getLongitude(),
                address.getLatitude(),
                null,
                address.getAddress()
            );

            // 更新数据
            MainActivity mainActivity = ActivityTracker.getMainActivity();
            // The main screen may not be tracked; the store refresh is then skipped, but the
            // address is still saved.
            if (mainActivity != null) {
                mainActivity.getStoreManager().refresh(false, false);
            }

            finish();
        }
        else if (searchType == 1) {
            Intent intent = new Intent();
            intent.putExtra("address", address.getAddress());
            intent.putExtra("latitude", address.getLatitude());
            intent.putExtra("longitude", address.getLongitude());
            // Coordinates are returned as doubles under the latitude and longitude keys, next to
            // the address text.
            setResult(RESULT_OK, intent);

            finish();
        }
        else if (searchType == requestCode) {
            // Same save as type 0 but without refreshing the main store manager; the caller gets
            // RESULT_OK with no data.
            BaseApplication.getContext().getStoreInfo().saveAddress(
                address.getCity(),
                address.getDistrict(),
                address.getLongitude(),
                address.getLatitude(),
                null,
                address.getAddress()
            );
            // 设置返回值
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the city picker, so the keyboard reopens
        // each time.
        searchEditText.requestFocus();
        AppUtils.showSoftInput(context, searchEditText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_area_selected:
            case R.id.tv_area_selected:
                startCityChoseActivity();
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.v_clear:
                // Setting empty text fires afterTextChanged, which clears the adapter and hides
                // the clear button before focus is requested.
                searchEditText.setText("");

                // 重新获取焦点，唤起软键盘
                searchEditText.requestFocus();
                AppUtils.showSoftInput(context, searchEditText);
                break;
            default:
                break;
        }
    }

    private void startCityChoseActivity() {
        // 修改城市
        Intent intent = new Intent(this, StoreManualChoseActivity.class);
        // Temp values are passed only when a temp city exists. No "from" extra is set, so
        // StoreManualChoseActivity answers with setResult rather than opening another page.
        if (!TextUtils.isEmpty(tempCity)) {
            intent.putExtra("manualTempCity", tempCity);
            intent.putExtra("manualTempArea", tempArea);
        }

        startActivityForResult(intent, requestCode);
    }

    private String getLimitCity() {
        return limitCity;
    }

    private String getLimitArea() {
        return limitArea;
    }

    /**
     * Takes tempCity and tempArea as the new limits. On first entry (false), an empty built name
     * falls back to the saved StoreInfo city, area and name; from a picker result (true) it does
     * not. If the name is still empty, both limits become "" and the label shows the choose
     * prompt. Example: a picker result whose built name is empty clears the limits, so later
     * searches go country-wide.
     */
    private void applyIntent(boolean isFromOnActivityResult, Intent intent) {
        tempCity = intent.getStringExtra("manualTempCity");
        tempArea = intent.getStringExtra("manualTempArea");

        String cityAreaName = BaseApplication.getContext().getStoreInfo().buildCityAreaName(tempCity, tempArea);

        limitCity = tempCity;
        limitArea = tempArea;

        // 首次进入且临时城市区域无效时，使用已保存的城市区域
        if (!isFromOnActivityResult && TextUtils.isEmpty(cityAreaName)) {
            limitCity = BaseApplication.getContext().getStoreInfo().getCity();
            limitArea = BaseApplication.getContext().getStoreInfo().getArea();
            cityAreaName = BaseApplication.getContext().getStoreInfo().getCityAreaName();
        }

        if (!TextUtils.isEmpty(cityAreaName)) {
            areaSelectedText.setText(cityAreaName);
        } else {
            limitCity = "";
            limitArea = "";

            areaSelectedText.setText(R.string.please_chooice);
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        ArrayList<SuggestionAddress> addressList = new ArrayList<>();

        // A null result or a null suggestion list is treated as no results and ends in the empty
        // message.
        if (suggestionResult != null && suggestionResult.getAllSuggestions() != null) {
            for (SuggestionResult.SuggestionInfo info : suggestionResult.getAllSuggestions()) {
                String address = info.key;
                String city = info.city;
                String area = info.district;
                double latitude = info.pt == null ? 0 : info.pt.latitude;
                double longitude = info.pt == null ? 0 : info.pt.longitude;

                // A missing point counts as 0, so suggestions without a point or with a zero
                // latitude or longitude are dropped. The city check passes when either side is
                // empty or one name contains the other. So a limit of "Hangzhou City" keeps a
                // result city "Hangzhou", and the reverse also passes.
                if (latitude != 0 && longitude != 0) {
                    Logger.debug("onGetSuggestionResult limit city, district:" + getLimitCity() + ", " + getLimitArea());
                    Logger.debug("onGetSuggestionResult result city, district:" + city + ", " + area);

                    // 有限制城市时，只保留与其匹配的结果
                    if (TextUtils.isEmpty(getLimitCity()) || TextUtils.isEmpty(city)
                            || getLimitCity().contains(city) || city.contains(getLimitCity())) {
                        SuggestionAddress addressObj = new SuggestionAddress();
                        addressObj.setName(address);
                        addressObj.setLongitude(longitude);
                        addressObj.setLatitude(latitude);
                        addressObj.setCity(city);
                        addressObj.setDistrict(area);

                        // Region is the city and district joined with no separator, or just the
                        // city when the district is empty.
                        if (TextUtils.isEmpty(area)) {
                            addressObj.setRegion(city);
                        } else {
                            addressObj.setRegion(city + area);
                        }

                        addressList.add(addressObj);
                    }
                }
            }
        }

        // Any kept suggestion replaces the adapter's data; none kept hides the list and shows the
        // empty message instead.
        if (addressList.size() > 0) {
            // 有数据
            emptyResultText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            adapter.setData(addressList);
        } else {
            emptyResultText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            // The keyword is read from the box at callback time, not taken from the request. With
            // a keyword, the message wraps it in a colored font tag through Html.fromHtml;
            // otherwise plain text is shown.
            String keyWord = searchEditText.getText().toString().trim();
            if (TextUtils.isEmpty(keyWord)) {
                emptyResultText.setText("未搜索到相关地址，换个搜索词试一试。");
            } else {
                emptyResultText.setText(Html.fromHtml("未搜索到<font color='#e61773'>" + keyWord
                    + "</font>相关地址，换个搜索词试一试。"));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK under request code 3 is handled; cancelling the picker keeps the
        // current limits and label.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3:
                    emptyResultText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Clearing the box first empties the old results through the text watcher;
                    // applyIntent then sets the new limits and label from the picker's extras.
                    searchEditText.setText("");

                    // 重新获取焦点，唤起软键盘
                    searchEditText.requestFocus();
                    AppUtils.showSoftInput(this, searchEditText);

                    applyIntent(true, data);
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

        // Runs after super.onDestroy and releases the SuggestionSearch created in initView.
        suggestionSearch.destroy();
    }
}
