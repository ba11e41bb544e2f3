/*
 * Loads brands grouped by category from the server and lists them in a vertical RecyclerView.
 * Callers must call getView before start, because start wires child views found in the root and
 * then requests the data. Response callbacks check that the activity is still alive, parse the
 * JSON into BeanBrand groups with BeanBrandItem children, and then hand them to the adapter or
 * show the no-data state. A PageStatusHelper obtained for this page shows the loading and no-data
 * states and retries on tap.
 */
package com.valvato.wzhouhui.modelCategory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.config.ApiPaths;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.logic.widget.PageStatusHelper;
import com.valvato.wzhouhui.modelCategory.adapter.BrandAdapter;
import com.valvato.wzhouhui.modelCategory.AllBrandActivity;
import com.valvato.wzhouhui.modelCategory.bean.BeanBrand;
import com.valvato.wzhouhui.modelCategory.bean.BeanBrandItem;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandPageView implements RequestHelper.ResponseListener {
    /**
     * Request code sent with the request and matched in onSuccess to route the response to
     * parseBrands.
     */
    private final int pageType = 1;
    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private TextView seeAllView;
    private RecyclerView recyclerView;
    private BrandAdapter adapter;
    /**
     * Null until the first response is parsed; once it is non-empty, loadBrands stops requesting
     * again.
     */
    private ArrayList<BeanBrand> brands;

    public BrandPageView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void start() {
        initViews();
        loadBrands();
    }

    public View getView() {
        // Inflated lazily once and then reused; it must run before start, because initViews looks
        // up children in rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.item_category_viewpager_brand, null);
        }
        return rootView;
    }

    private void initViews() {
        // A null recyclerView marks the views as not yet wired, so a second start does not create
        // another adapter or set the listeners again.
        if (recyclerView == null) {
            seeAllView = (TextView) rootView.findViewById(R.id.tv_seeall);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(OrientationHelper.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new BrandAdapter(context);
            recyclerView.setAdapter(adapter);
            seeAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trace engine's enter and exit calls wrap the body of the click handler.
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    Intent intent = new Intent(context, AllBrandActivity.class);
                    context.startActivity(intent);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // Clicking the no-data view registered with this page's status helper retries the
            // load.
            PageStatusHelper.getInstance(this).bindView(rootView.findViewById(R.id.include_nodatafound), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    loadBrands();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    private void loadBrands() {
        // Requests only while no brands are held, so a retry after a successful load does nothing;
        // the request carries no parameters.
        if (brands == null || brands.size() <= 0) {
            PageStatusHelper.getInstance(this).showLoading();
            HashMap<String, Object> params = new HashMap<>();
            RequestHelper.requestWithParams(pageType, ApiPaths.brandCategory, params, this);
        }
    }

    @Override
    public void onSuccess(int pageType, Object type, String response) {
        // Assumes the context is an Activity. Responses that arrive after the activity starts
        // finishing are dropped, so no views of a closing screen are touched.
        if (context != null && !((Activity) context).isFinishing()) {
            switch (pageType) {
                case 1:
                    parseBrands(response);
                    break;
            }
        }
    }

    @Override
    public void onFailure2(int pageType, Object type, String errorResponse) {
        if (context != null && !((Activity) context).isFinishing()) {
            // A failure shows the no-data view, whose click listener, set in initViews, retries
            // the request.
            PageStatusHelper.getInstance(this).showNoData();
        }
    }

    @Override
    public void onComplete(int pageType, Object type) {

    }

    private void parseBrands(String obj) {
        // New groups are appended to any brands already held rather than replacing them.
        if (brands == null) {
            brands = new ArrayList<>();
        }
        try {
            // Any parse error is caught below, and groups added before the error stay in the list.
            // A body without a data array makes arr_data null, so the loop throws and the list
            // stays empty, which leads to the no-data view.
            JSONObject object = NBSJSONObjectInstrumentation.init(obj);
            //获取data的值
            JSONArray arr_data = object.optJSONArray("data");
            for (int i = 0; i < arr_data.length(); i++) {
                BeanBrand brand = new BeanBrand();
                ArrayList<BeanBrandItem> beanBrandItems = new ArrayList<>();
                JSONObject json_item = arr_data.optJSONObject(i);
                if (json_item == null) continue;
                String _id = json_item.optString("cat_id");
                String _title = json_item.optString("cat_name");
                JSONArray array_brand = json_item.optJSONArray("brand");
                // A group without a brand array, or with a null entry inside it, throws here and
                // ends the parsing of all later groups.
                for (int j = 0; j < array_brand.length(); j++) {
                    JSONObject json = array_brand.optJSONObject(j);
                    // optString yields an empty string for a missing key.
                    String _itemId = json.optString("id");
                    String _itemTitle = json.optString("brand_name");
                    String _itemBrandCode = json.optString("brand_code");
                    String _itemlogo = json.optString("brand_logo");
                    String _itemSort = json.optString("app_sort");
                    BeanBrandItem item = new BeanBrandItem();
                    item.setId(_itemId);
                    item.setTitle(_itemTitle);
                    item.setBrand_code(_itemBrandCode);
                    item.setIconImg(_itemlogo);
                    item.setApp_sort(_itemSort);
                    beanBrandItems.add(item);
                }
                brand.setId(_id);
                brand.setTitle(_title);
                brand.setBeanBrandItems(beanBrandItems);
                brands.add(brand);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty list after parsing shows the no-data view, whose retry can request again
        // because loadBrands still sees no brands.
        if (brands.size() > 0) {
            PageStatusHelper.getInstance(this).hideAll();
            adapter.setBrands(brands);
        } else {
            PageStatusHelper.getInstance(this).showNoData();
        }
    }
}
