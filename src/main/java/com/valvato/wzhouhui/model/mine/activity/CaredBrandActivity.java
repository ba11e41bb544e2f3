/*
 * Shows a paged list of the brands the user follows, fetched with the "user.careList" request.
 * Each onResume clears the adapter, resets the page counters and asks for page 1 with a loading
 * indicator. The scroll listener asks for the next page once the last row is visible and more
 * pages remain, while the loading flag keeps a second request from starting before onComplete
 * clears it. parseBrands takes pageNo and pageCount from the response and replaces the list on
 * page 1 or appends on later pages. An empty first result shows an empty status whose action
 * switches the main screen's tab and closes this one.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.CustomTitleBar;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.adapter.CaredBrandAdapter;
import com.valvato.wzhouhui.modelPersonal.bean.BeanBrandCared;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.support.network.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关注的品牌列表
 */
public class CaredBrandActivity extends BaseActivity implements ResponseCallback {

    private CustomTitleBar titleBar;// 头布局
    private RecyclerView recyclerView;
    private CaredBrandAdapter adapter;

    /**
     * Sent as the request id, and matched by the "case 1" branches in all three callbacks.
     */
    private final int requestType = 1;// 请求类型
    /**
     * Last page number the server reported, or 0 when nothing has loaded yet; the next request
     * asks for pageNo + 1.
     */
    private int pageNo;// 当前页
    /**
     * While this is 0, as right after onResume, the scroll listener never loads more.
     */
    private int pageCount;// 总页数
    private boolean loading;// 是否正在请求数据

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_caredbrand;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        titleBar = (CustomTitleBar) this.findViewById(R.id.headview);
        titleBar.setTextCenter(R.string.caredbrand);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);// 设置布局管理器
        adapter = new CaredBrandAdapter(this);
        recyclerView.setAdapter(adapter);// 设置Adapter
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Checked only when the scroll state changes, not on every scrolled pixel. For
                // example, with 10 rows, last visible position 9, pageNo 1 and pageCount 3, page 2
                // is requested.
                int itemCount = layoutManager.getItemCount();
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();

                if (lastItemPosition == (itemCount - 1) && pageNo < pageCount) {//加载更多数据
                    // Edit mode is switched back off in parseBrands and onComplete.
                    adapter.setEditMode(true);
                    requestBrands(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx,
                                   int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        ActivityBinder.with(this).attach(this);
        ActivityBinder.with(this).setActionText(getString(R.string.seemorecn));
        ActivityBinder.with(this).setIcon(R.drawable.empty_brand);
        ActivityBinder.with(this).setMessage(getString(R.string.emptybrand));
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt on every return to this screen, so paging restarts from page 1
        // instead of appending to stale rows.
        this.adapter.clearBrands();
        this.adapter.setEditMode(false);
        pageNo = 0;
        pageCount = 0;

        this.requestBrands(true);
    }

    private void requestBrands(boolean showLoading) {
        // While a request is in flight the call is dropped, not queued, so a fast scroll cannot
        // fetch the same page twice.
        if (!loading) {
            if (showLoading) {
                ActivityBinder.with(this).showLoading();
            }
            this.loading = true;
            HashMap<String, Object> params = new HashMap<String, Object>();
            // Asks for the page after the last one loaded; after page 2 this sends 3.
            params.put("pageNo", pageNo + 1);
            params.put("page_size", "10");
            ApiClient.request(requestType,
                    "user.careList", params, this);
        }
    }

    private void parseBrands(String result) {
        ArrayList<BeanBrandCared> list = new ArrayList<>();
        try {
            JSONObject jobj = new JSONObject(result);
            JSONObject data = jobj.optJSONObject("data");
            // Missing keys keep the current values. If "data" itself is absent, the call on null
            // throws and the catch leaves the list empty.
            pageNo = data.optInt("pageNo", pageNo);
            pageCount = data.optInt("pageCount", pageCount);
            JSONArray brands = data.optJSONArray("brands");
            if (brands != null) {
                int count = brands.length();
                for (int i = 0; i < count; i++) {
                    JSONObject job = brands.optJSONObject(i);
                    // Entries that are not objects are skipped, so the list can be shorter than
                    // the array.
                    if (job != null) {
                        String brandId = job.optString("brand_id");
                        String brandLogo = job.optString("brand_logo");
                        String brandName = job.optString("brand_name");
                        String brandCode = job.optString("brand_code");
                        String desctiprion = job.optString("description");
                        int isCare = job.optInt("is_care");
                        int isDisplay = job.optInt("is_display");

                        BeanBrandCared brand = new BeanBrandCared(brandId, brandLogo, brandName, brandCode, desctiprion, isCare, isDisplay);
                        list.add(brand);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.setEditMode(false);
        ActivityBinder.with(this).hideLoading();
        // An empty page shows the empty status only when the adapter holds nothing; an empty later
        // page leaves the rows already shown.
        if (list.size() == 0) {
            if (adapter.getBrands() == null || adapter.getBrands().size() == 0) {
                ActivityBinder.with(this).attachWithAction(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity mainActivity = ActivityTracker.getMainActivity();
                        if (mainActivity != null) {
                            // Switches the main activity to tab index 1 only when the tracker
                            // still holds it; this screen closes either way.
                            mainActivity.selectTab(1, false);
                        }
                        CaredBrandActivity.this.finish();
                    }
                });
                ActivityBinder.with(this).setActionText(getString(R.string.seemorecn));
                ActivityBinder.with(this).setIcon(R.drawable.empty_brand);
                ActivityBinder.with(this).setMessage(getString(R.string.emptybrand));
                ActivityBinder.with(this).showStatus();
            }
        } else {
            // Uses the page number from the response: page 1 replaces the rows and pages 2 and up
            // are appended.
            if (pageNo > 1) {
                adapter.addBrands(list);
            } else {
                adapter.setBrands(list);
            }
        }
    }

    @Override
    public void onSuccess(int requestId, Object tag, String message) {
        // Responses that arrive after the activity starts finishing are ignored.
        if (context == null || isFinishing()) {
            return;
        }
        switch (requestId) {
            case 1:
                this.parseBrands(message);
                break;
        }
    }

    @Override
    public void onFailure(int requestId, Object tag) {
        if (context == null || isFinishing()) {
            return;
        }
        switch (requestId) {
            case 1:
                // Only a failure before any page has loaded shows the network error with a retry;
                // failures while loading more leave the list as it is.
                if (pageNo < 1) {
                    ActivityBinder.with(this).showNetworkError();
                    ActivityBinder.with(this).attachWithAction(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestBrands(true);
                        }
                    });
                    ActivityBinder.with(this).setActionText(getString(R.string.load_refresh));
                    ActivityBinder.with(this).setIcon(R.drawable.wzhouhui_faild_icon);
                    ActivityBinder.with(this).setMessage(getString(R.string.nodatafound));
                }
                break;
        }
    }

    @Override
    public void onComplete(int requestId, Object tag) {
        if (context == null || isFinishing()) {
            return;
        }
        switch (requestId) {
            case 1:
                // Clearing the flag here, after success or failure, lets the next scroll or retry
                // send a request.
                loading = false;
                adapter.setEditMode(false);
                break;
        }
    }
}
