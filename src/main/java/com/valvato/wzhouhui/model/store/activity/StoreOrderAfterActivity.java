/*
 * Shows the paged after-sales list fetched from the store service. initView finds the views, sets
 * up the list and its scroll listener, then checkLoginAndLoad either opens login for a result or
 * loads at once. loadAfterSales sends "store.aftersalesList" with request code 101 and passes its
 * showProgress flag as the tag, which onError reads back. Parsed pages are appended to the
 * adapter, the loading flag and afterSalePage gate the scroll-triggered next-page load, and
 * tapping an entry opens its detail page.
 */
package com.valvato.wzhouhui.model.store.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ActivityBinder;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.mine.activity.AfterDetailActivity;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.model.store.adapter.helper.AfterSaleParser;
import com.valvato.wzhouhui.model.store.adapter.AfterSaleAdapter;
import com.valvato.wzhouhui.model.store.bean.AfterSalePage;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.HashMap;

/* @comment 挂在商城的售后管理页面 */

@NBSInstrumented
public class StoreOrderAfterActivity extends BaseActivity implements ResponseCallback, AfterSaleAdapter.AfterSaleClickListener {

    /**
     * Last parsed page, replaced on every successful reply even when it is empty; the scroll
     * listener reads its currentPage and totalPage.
     */
    private AfterSalePage afterSalePage;
    private AfterSaleParser parser;
    /**
     * Set when a request is sent and cleared in onFinish, so scrolling cannot start a second
     * request while one is pending.
     */
    private boolean loading;
    private LinearLayoutManager layoutManager;
    private AfterSaleAdapter adapter;

    private int currentPage;
    private final int requestType = 1;
    /**
     * Request code for the list call; inside onActivityResult the parameter of the same name hides
     * it.
     */
    private final int requestCode = 101;
    private RecyclerView recyclerView;

    private CustomTitleBar titleBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_mine_order_after;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {

        // initTitleBar must run first because it also looks up recyclerView, which initList uses.
        initTitleBar();

        initList();

        checkLoginAndLoad();
    }

    private void checkLoginAndLoad() {

        if (!LoginManager.getInstance().isLoggedIn()) {


            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            // Login is started with request code 1; onActivityResult loads the list only when it
            // returns result code 888.
            startActivityForResult(intent, 1);
        } else {
            loadAfterSales(true);
        }
    }

    /**
     * showProgress true shows the full loading view, while false keeps the current content visible
     * so the next page can be appended under it.
     */
    private void loadAfterSales(boolean showProgress) {
        if (showProgress) {
            ActivityBinder.with(StoreOrderAfterActivity.this).showLoading();
        } else {
            ActivityBinder.with(StoreOrderAfterActivity.this).showContent();
        }
        loading = true;
        HashMap<String, Object> params = new HashMap<>();
        // currentPage changes only when a non-empty page arrives, so an empty reply leaves the
        // next request on the same page number.
        params.put("page_no", currentPage + 1);
        ApiClient.requestWithTag(requestCode, showProgress, AppConfig.STORE_URL, "store.aftersalesList", params, this);
    }

    private void initList() {

        parser = new AfterSaleParser();
        adapter = new AfterSaleAdapter(this, this);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastItem = layoutManager.findLastVisibleItemPosition();
                // Example: with 10 rows the last visible position 9 equals getItemCount() - 1, and
                // if the last page was 1 of 3 and nothing is loading, page 2 is fetched without
                // the full loading view.
                if (lastItem == adapter.getItemCount() - 1
                        && afterSalePage != null && afterSalePage.currentPage < afterSalePage.totalPage && !loading) {
                    adapter.setLoadingMore(true);
                    loadAfterSales(false);
                }
            }
        });
    }

    private void initTitleBar() {
        recyclerView = (RecyclerView) findViewById(R.id.ry_mine_after_list);
        titleBar = (CustomTitleBar) findViewById(R.id.view_title);
        titleBar.setTextCenter(getString(R.string.saled_manage));
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        // Retry shows the full loading view but does not reset currentPage, so it asks for
        // currentPage + 1.
        ActivityBinder.with(StoreOrderAfterActivity.this).bind(StoreOrderAfterActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAfterSales(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 888) {
            switch (requestCode) {

                case 1:

                    loadAfterSales(true);

                    break;
            }
        }
    }

    @Override
    public void onSuccess(int requestCodee, Object tag, String content) {
        switch (requestCodee) {
            case requestCode:
                // The content view is shown before parsing, so the empty-state setup below
                // replaces it when there is nothing to show.
                ActivityBinder.with(this).showContent();

                afterSalePage = parser.parseAfterSales(content);
                if (adapter != null && afterSalePage != null && afterSalePage.list != null && afterSalePage.list.size() > 0) {
                    currentPage = afterSalePage.currentPage;
                    adapter.addItems(afterSalePage.list, afterSalePage.currentPage, afterSalePage.totalPage);
                } else {
                    // An empty reply when rows are already shown keeps the list; only an empty
                    // first result shows the empty text and image.
                    if (adapter != null && adapter.getItemCount() > 0)
                        return;
                    ActivityBinder.with(this).setEmptyText(getString(R.string.error_after_manager_nodata));
                    ActivityBinder.with(this).showEmptyText();
                    ActivityBinder.with(this).showEmptyImage();
                    ActivityBinder.with(this).setEmptyImage(R.drawable.store_order_empty);
                }


                break;
        }
    }

    @Override
    public void onError(int requestCodee, Object showProgress) {
        // The tag is the showProgress flag given to requestWithTag, so a failed next-page load
        // leaves the current list visible instead of the error view.
        boolean bool = (Boolean) showProgress;
        switch (requestCodee) {
            case requestCode:
                if (bool) {
                    ActivityBinder.with(this).showError();
                }
                break;
        }
    }

    @Override
    public void onFinish(int requestCodee, Object tag) {
        // Runs for every request code, clearing the loading flag and the footer.
        loading = false;
        if (adapter != null) {
            adapter.setLoadingMore(false);
        }
    }

    @Override
    public void onAfterSaleClick(String goodsId, String orderSn) {

        // The detail page receives the order number and goods id of the tapped entry.
        Intent intent = new Intent(this, AfterDetailActivity.class);
        intent.putExtra("order_sn", orderSn);
        intent.putExtra("goods_id", goodsId);
        startActivity(intent);

    }
}
