/*
 * Shows a list for picking a city or area for store lookup and hands the pick back. loadData
 * builds up to three rows from the application's StoreInfo: the located city, then hot cities,
 * then provinces. It gives those rows to CityListAdapter. Typing in the search box filters through
 * the holder of the last adapter row when that row is a SearchResultHolder. The scroll listener
 * lets that holder's inner list scroll only once the last row has reached the top. onAreaSelected
 * either opens StoreManualActivity or returns the choice with setResult, depending on the "from"
 * extra read in initData.
 */
package com.valvato.wzhouhui.model.store.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.CustomTitleBar;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.BaseApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.store.adapter.CityListAdapter;
import com.valvato.wzhouhui.model.store.adapter.holder.SearchResultHolder;
import com.valvato.wzhouhui.model.store.bean.AreaSection;
import com.valvato.wzhouhui.model.store.bean.AreaInfo;
import com.valvato.wzhouhui.model.store.bean.CityItem;
import com.valvato.wzhouhui.model.store.bean.DistrictSection;
import com.valvato.wzhouhui.model.store.bean.DistrictInfo;
import com.valvato.wzhouhui.model.store.manager.AreaSelectListener;
import com.valvato.wzhouhui.model.store.data.StoreInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 手动选择省市区
 */
public class StoreManualChoseActivity extends BaseActivity implements View.OnClickListener, AreaSelectListener {

    private CustomTitleBar titleBar;

    private EditText searchEditText;
    private View clearView;
    private RecyclerView recyclerView;
    private TextView emptyView;

    private CityListAdapter adapter;

    /**
     * Temporary city and area passed in by the caller; both stay null when the extras are absent.
     * tempCity is the fallback in onAreaSelected when the picked city is empty.
     */
    private String tempCity;
    private String tempArea;

    // 从哪个页面过来的，用于区分选择城市后的处理，一个finish另一个startActivity
    private String fromPage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_manual_chose;
    }

    @Override
    protected void initData() {
        // A null value, or any value other than "from_type_see_support", makes onAreaSelected
        // return the pick with setResult instead of opening StoreManualActivity.
        fromPage = getIntent().getStringExtra("from");
        // 获取临时城市
        tempCity = getIntent().getStringExtra("manualTempCity");
        tempArea = getIntent().getStringExtra("manualTempArea");
    }

    @Override
    protected void initView() {
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setTextCenter(R.string.city_list);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchEditText = (EditText) findViewById(R.id.et_search);
        clearView = findViewById(R.id.v_clear);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setItemViewCacheSize(5);
        emptyView = (TextView) findViewById(R.id.tv_empty);

        clearView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The activity goes in twice: once as the context and once as this class's
        // AreaSelectListener implementation.
        adapter = new CityListAdapter(this, this);
        recyclerView.setAdapter(adapter);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a box holding only spaces counts as empty: the clear button hides
                // and the filter runs with an empty keyword.
                String keyWord = s.toString().trim();

                filterCities(keyWord);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 最后一项滚动到顶部时才允许其内部列表滚动
                SearchResultHolder holder = findSearchHolder();
                // The variable named lastVisibleItem holds the first visible position. With 4
                // rows, the first visible position must be 3 for 3 + 1 == 4, meaning the last row
                // is the top visible row. At first visible 2 the inner list is locked, so the
                // outer list scrolls instead.
                if (holder != null && holder.getCityListView() != null) {
                    int count = recyclerView.getAdapter().getItemCount();
                    int lastVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    holder.getCityListView().setScrollEnable((lastVisibleItem + 1) == count);
                }

            }
        });

        // Reload rebuilds the whole list from StoreInfo, replacing whatever the adapter held.
        ActivityBinder.of(this).setOnReloadListener(StoreManualChoseActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        clearView.setOnClickListener(this);

        loadData();
    }

    /**
     * Returns the holder of the last adapter row only when that row is currently bound and is a
     * SearchResultHolder. Otherwise it returns null, and then neither the scroll handler nor
     * filterCities touches the inner list.
     */
    private SearchResultHolder findSearchHolder() {
        int count = recyclerView.getAdapter().getItemCount();
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(count - 1);
        if (viewHolder != null && viewHolder instanceof SearchResultHolder) {
            return (SearchResultHolder) viewHolder;
        }

        return null;
    }

    private void loadData() {
        ArrayList<Serializable> list = new ArrayList<>();

        StoreInfo storeInfo = BaseApplication.getContext().getStoreInfo();

        // 第一个item是当前定位的城市
        CityItem item = new CityItem();
        // The location row is always added first, even when location failed. In that case only the
        // failure flag is set, and city, area and address stay unset.
        item.setLocationFailed(storeInfo.isLocationFailed());
        if (!item.isLocationFailed()) {
            item.setCity(storeInfo.getLocationCity());
            item.setArea(storeInfo.getLocationArea());
            item.setAddress(storeInfo.formatAddress(storeInfo.getLocationAddress()));
        }
        list.add(item);

        // 获取热门城市
        ArrayList<DistrictInfo> hotCities = BaseApplication.getContext().getStoreInfo().getCityData().getHotCities();
        // Each section is added only when its list is non-empty. The list therefore holds one to
        // three rows: the location row alone, or the location row plus hot cities and/or
        // provinces.
        if (hotCities != null && hotCities.size() > 0) {
            DistrictSection district = new DistrictSection();
            district.setList(hotCities);
            list.add(district);
        }

        // 获取省份列表
        ArrayList<AreaInfo> areas = BaseApplication.getContext().getStoreInfo().getCityData().getAreas();
        if (areas != null && areas.size() > 0) {
            AreaSection areaSection = new AreaSection();
            areaSection.setList(areas);
            list.add(areaSection);
        }


        adapter.setData(list);
    }

    /**
     * Shows the clear button for any non-empty keyword. When no search holder is bound, only the
     * button changes and the list and empty view are left as they are.
     */
    private void filterCities(String keyWord) {
        if (TextUtils.isEmpty(keyWord)) {
            clearView.setVisibility(View.GONE);
        } else {
            clearView.setVisibility(View.VISIBLE);
        }

        SearchResultHolder holder = findSearchHolder();
        if (holder != null) {
            int cityCount = holder.filter(keyWord);
            // Zero matches swap the list for the empty view. Any match shows the list again and
            // scrolls to the last row so the search holder comes into view.
            if (cityCount == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_clear:
                // Clearing the text fires afterTextChanged with an empty keyword, which hides this
                // button and runs the filter again.
                searchEditText.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onAreaSelected(String city, String area, String cityOrAreaId) {
        Intent intent;

        // 如果城市为空，给个有效值，取保存的
        String cityTemp = city;
        // Only an empty city is replaced; area and cityOrAreaId are passed on as received.
        // Example: city "" with tempCity "Hangzhou" yields "Hangzhou"; with tempCity null it
        // yields the saved StoreInfo city.
        if (TextUtils.isEmpty(cityTemp)) {
            StoreInfo storeInfo = BaseApplication.getContext().getStoreInfo();
            if (TextUtils.isEmpty(tempCity)) {
                // 无临时城市使用正式的，有临时的使用临时的
                cityTemp = storeInfo.getCity();
            } else {
                cityTemp = tempCity;
            }
        }
        // 内容支持
        if ("from_type_see_support".equals(fromPage)) {
            // This branch opens StoreManualActivity with useTemp set and finishes this page, so
            // going back does not land here.
            intent = new Intent(this, StoreManualActivity.class);
            intent.putExtra("manualTempCity", cityTemp);
            intent.putExtra("manualTempArea", area);
            intent.putExtra("useTemp", true);

            startActivity(intent);

            finish();
        } else {
            // 把城市区号带过去
            intent = new Intent();
            // The result carries the city, area and cityOrAreaId. StoreManualSearchActivity starts
            // this page without a "from" extra, so it gets this branch and reads the two temp keys
            // in onActivityResult.
            intent.putExtra("manualTempCity", cityTemp);
            intent.putExtra("manualTempArea", area);
            intent.putExtra("cityOrAreaId", cityOrAreaId);
            setResult(RESULT_OK, intent);

            finish();
        }
    }
}
