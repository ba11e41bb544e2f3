/*
 * Loads the category list and its tags from the server and shows it in a vertical RecyclerView. It
 * follows the same sequence as the brand page: getView, then start, then the request and the
 * parse. Parsing builds a fresh list and, in a finally block, replaces the held categories only
 * when that list is non-empty; otherwise the no-data state is shown with tap-to-retry. Callbacks
 * ignore responses once the activity is finishing.
 */
package com.valvato.wzhouhui.modelCategory;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.config.ApiPaths;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.logic.widget.PageStatusHelper;
import com.valvato.wzhouhui.modelCategory.adapter.CategoryAdapter;
import com.valvato.wzhouhui.modelCategory.bean.BeanCategory;
import com.valvato.wzhouhui.modelCategory.bean.BeanCategoryItem;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryPageView implements RequestHelper.ResponseListener {
    /**
     * Request code sent with the request and checked in onSuccess.
     */
    private final int pageType = 1;
    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    /**
     * Replaced as a whole by each non-empty parse; while it is null or empty, loadCategories will
     * request.
     */
    private ArrayList<BeanCategory> categories;

    public CategoryPageView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    public void start() {
        initViews();
        loadCategories();
    }

    public View getView() {
        // Inflated lazily once; start depends on this having run first.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.item_category_viewpager_category, null);
        }
        return rootView;
    }

    private void initViews() {
        // Wires the list and the retry listener only once, so repeated start calls reuse the same
        // adapter.
        if (recyclerView == null) {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(OrientationHelper.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new CategoryAdapter(context);
            recyclerView.setAdapter(adapter);
            PageStatusHelper.getInstance(this).bindView(rootView.findViewById(R.id.include_nodatafound), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    loadCategories();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    private void loadCategories() {
        // Skips the request when categories are already loaded, so a retry after a successful load
        // does nothing.
        if (categories == null || categories.size() <= 0) {
            PageStatusHelper.getInstance(this).showLoading();
            HashMap<String, Object> params = new HashMap<>();
            RequestHelper.requestWithParams(pageType, ApiPaths.categoryList, params, this);
        }
    }

    @Override
    public void onSuccess(int pageType, Object type, String response) {
        // The context is cast to Activity, and the response is dropped if that activity is
        // finishing.
        if (context != null && !((Activity) context).isFinishing()) {
            switch (pageType) {
                case 1:
                    parseCategories(response);
                    break;
            }
        }
    }

    @Override
    public void onFailure2(int pageType, Object type, String errorResponse) {
        if (context != null && !((Activity) context).isFinishing()) {
            PageStatusHelper.getInstance(this).showNoData();
        }
    }

    @Override
    public void onComplete(int pageType, Object type) {

    }

    private void parseCategories(String obj) {
        // Built separately so the held list changes only when this parse yields at least one
        // category.
        ArrayList<BeanCategory> parseCates = new ArrayList<>();
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(obj);
            //获取data的值
            JSONArray arrData = json.optJSONArray("data");
            // A response without a data array makes arrData null; the resulting exception is
            // caught, and the empty list leads to the no-data view.
            for (int i = 0; i < arrData.length(); i++) {
                JSONObject jsonItem = arrData.optJSONObject(i);
                // Entries that are not objects are skipped, both here and for the tags below.
                if(jsonItem==null)continue;
                String id = jsonItem.optString("cat_id");
                String categoryIcon = jsonItem.optString("cat_img");
                String category = jsonItem.optString("cat_name");
                String appSort = jsonItem.optString("app_sort");
                JSONArray arrTag = jsonItem.optJSONArray("cat_tag");
                ArrayList<BeanCategoryItem> beanCategoryItems = new ArrayList<>();
                // A missing cat_tag gives the category an empty tag list instead of failing.
                if (arrTag != null) {
                    for (int j = 0; j < arrTag.length(); j++) {
                        JSONObject jsonTag = arrTag.optJSONObject(j);
                        if(jsonTag==null)continue;
                        String tagId = jsonTag.optString("tag_id");
                        String tagName = jsonTag.optString("tag_name");
                        String tagUrl = jsonTag.optString("tag_url");
                        String sortOrder = jsonTag.optString("sort_order");
                        // optString returns an empty string for a missing key.
                        String hight = jsonTag.optString("tag_hightlight");
                        beanCategoryItems.add(new BeanCategoryItem(tagId, tagName, tagUrl, sortOrder, hight));
                    }
                }
                parseCates.add(new BeanCategory(id, categoryIcon, category, appSort, beanCategoryItems));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after a parse exception, so categories parsed before the error are still
            // shown; for example, an exception at the third item leaves two categories displayed.
            if(parseCates.size()>0){
                PageStatusHelper.getInstance(this).hideAll();
                categories=parseCates;
                adapter.setCategories(categories);
            }else{
                PageStatusHelper.getInstance(this).showNoData();
            }
        }
    }
}
