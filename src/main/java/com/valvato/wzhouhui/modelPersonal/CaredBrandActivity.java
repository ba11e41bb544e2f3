/*
 * Shows the brands the user follows as a paged vertical list, fetched with the CARED_BRANDS
 * command through HttpRequest, with this activity as the callback. Each resume clears the adapter
 * and the paging state, then fetches the first page. Scrolling to the last item fetches the next
 * page while pages remain. The loading flag is set in loadBrands and cleared in onFinish, so at
 * most one request is in flight. parseBrands reads the page numbers and brand rows, then replaces
 * or appends the adapter data. When nothing has been loaded, it shows an empty view that links
 * back to the main screen.
 */
package com.valvato.wzhouhui.modelPersonal;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.OnScrollListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.BaseActivity;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.util.ActivityHolder;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.HttpRequest;
import com.valvato.wzhouhui.logic.util.HttpRequest.RequestCallback;
import com.valvato.wzhouhui.logic.widget.EmptyViewHelper;
import com.valvato.wzhouhui.modelPersonal.adapter.CaredBrandAdapter;
import com.valvato.wzhouhui.modelPersonal.bean.BeanBrandCared;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关注的品牌
 */
public class CaredBrandActivity extends BaseActivity implements OnClickListener, RequestCallback {

    private View backLayout;
    private TextView headTextView;
    private RecyclerView recyclerView;
    private CaredBrandAdapter brandAdapter;

    /**
     * Both come from the server in parseBrands; currentPage is the last page received. Both are
     * reset to 0 on resume, so the next request asks for page 1.
     */
    private int pageCount;
    private int currentPage;

    /**
     * Request code passed to HttpRequest and matched in onSuccess, onFailure and onFinish.
     */
    private final int requestCode = 1;
    /**
     * Guards loadBrands. It stays true from sending a request until onFinish for that request.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caredbrand);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // HttpRequest is initialised on every resume, before the first-page request. Because the
        // counters are zeroed, currentPage > 1 is false for the next response, so that response
        // replaces the list.
        HttpRequest.init(this);
        brandAdapter.clear();
        brandAdapter.setLoadingMore(false);
        currentPage=0;
        pageCount=0;
        loadBrands(true);
    }

    private void initViews() {
        backLayout = findViewById(R.id.layout_back);
        headTextView = (TextView) findViewById(R.id.tv_head);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        headTextView.setText(R.string.caredbrand);
        brandAdapter = new CaredBrandAdapter(this);
        recyclerView.setAdapter(brandAdapter);
        backLayout.setOnClickListener(this);

        recyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The check runs when the scroll state changes, not on every scroll step. For
                // example, after page 1 of 3 (currentPage 1, pageCount 3), reaching the last row
                // sets the adapter's loading-more state and requests page 2. Once currentPage
                // equals pageCount, nothing more is requested.
                if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    if (currentPage < pageCount) {
                        brandAdapter.setLoadingMore(true);
                        loadBrands(false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Configured here without a click listener. parseBrands and onFailure configure it again
        // with their own listeners before showing it.
        EmptyViewHelper.getInstance(this).init(this, findViewById(R.id.include_nodatafound), null);
        EmptyViewHelper.getInstance(this).setButtonText(getString(R.string.seemorecn));
        EmptyViewHelper.getInstance(this).setImageResource(R.drawable.empty_brand);
        EmptyViewHelper.getInstance(this).setMessage(getString(R.string.emptybrand));
    }

    /**
     * 请求关注的品牌数据
     */
    private void loadBrands(boolean shouldShowLoading) {
        // Calls made while a request is pending are dropped, not queued. Page numbers sent are
        // one-based (currentPage 0 asks for pageNo 1), and the page size is fixed at 10.
        if (!loading) {
            if (shouldShowLoading) {
                EmptyViewHelper.getInstance(this).showLoading();
            }
            loading = true;
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("uid", AppUtils.getUserId(this));
            params.put("pageNo", currentPage + 1);
            params.put("page_size", "10");
            HttpRequest.request(requestCode, ApiCommands.CARED_BRANDS, params, this);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }

    /**
     * 解析我关注的品牌数据
     * 
     * @param json
     */
    private void parseBrands(String json) {
        ArrayList<BeanBrandCared> list = new ArrayList<BeanBrandCared>();
        // Any exception, such as a missing data object, is printed. Handling then continues with
        // the rows parsed before it.
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject jsonData = jsonObject.optJSONObject("data");
            // Missing fields keep the current values, so a response without paging info leaves the
            // scroll test unchanged.
            currentPage = jsonData.optInt("pageNo", currentPage);
            pageCount = jsonData.optInt("pageCount", pageCount);
            JSONArray jsonArray = jsonData.optJSONArray("brands");
            if (jsonArray != null) {
                int brandCount = jsonArray.length();
                for (int i = 0; i < brandCount; i++) {
                    JSONObject jsonObj = jsonArray.optJSONObject(i);
                    if (jsonObj != null) {
                        String brandId = jsonObj.optString("brand_id");
                        String brandLogo = jsonObj.optString("brand_logo");
                        String brandName = jsonObj.optString("brand_name");
                        String brandCode = jsonObj.optString("brand_code");
                        String description = jsonObj.optString("description");
                        int is_care = jsonObj.optInt("is_care");
                        int is_display = jsonObj.optInt("is_display");
                        list.add(new BeanBrandCared(brandId, brandLogo, brandName, brandCode,
                                description, is_care, is_display));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        brandAdapter.setLoadingMore(false);
        EmptyViewHelper.getInstance(this).hide();
        // An empty page shows the empty view only when the adapter holds nothing; an empty later
        // page leaves the loaded rows in place. The empty view's button selects tab 1 of the main
        // activity, when one is held, and then closes this screen.
        if (list.size() == 0) {
            // 如果列表为空则显示空界面
            if(brandAdapter.getData()==null||brandAdapter.getData().size()==0){
                EmptyViewHelper.getInstance(this).init(this, findViewById(R.id.include_nodatafound), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity mainActivity=ActivityHolder.getMainActivity();
                        if(mainActivity!=null){
                            mainActivity.selectTab(1, false);
                        }
                        finish();
                    }
                });
                EmptyViewHelper.getInstance(this).setButtonText(getString(R.string.seemorecn));
                EmptyViewHelper.getInstance(this).setImageResource(R.drawable.empty_brand);
                EmptyViewHelper.getInstance(this).setMessage(getString(R.string.emptybrand));
                EmptyViewHelper.getInstance(this).showEmptyView();
            }
        } else {
            // Pages after the first are appended. A response whose pageNo is 0 or 1 replaces the
            // list.
            if (currentPage > 1) {
                brandAdapter.addData(list);
            } else {
                brandAdapter.setData(list);
            }
        }
    }

    @Override
    public void onSuccess(int reqCode, String response) {
        switch (reqCode) {
            case requestCode:
                parseBrands(response);
                break;
        }
    }

    @Override
    public void onFailure(int reqCode, String errorMsg) {
        switch (reqCode) {
            case requestCode:
                // A failed request turns the empty view into a retry screen whose button reloads
                // with the loading indicator.
                EmptyViewHelper.getInstance(this).showEmptyView();
                EmptyViewHelper.getInstance(this).init(this, findViewById(R.id.include_nodatafound), new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadBrands(true);
                    }
                });

                EmptyViewHelper.getInstance(this).setButtonText(getString(R.string.load_refresh));
                EmptyViewHelper.getInstance(this).setImageResource(R.drawable.wzhouhui_faild_icon);
                EmptyViewHelper.getInstance(this).setMessage(getString(R.string.nodatafound));
                break;
        }
    }

    @Override
    public void onFinish(int reqCode) {
        switch (reqCode) {
            case requestCode:
                // Runs for success and failure alike, so the loading guard is released and the
                // next scroll or retry can send again.
                loading = false;
                brandAdapter.setLoadingMore(false);
                break;
        }
    }
}
