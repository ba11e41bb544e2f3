/*
 * Drives the page that lists the current user's own group-buy entries, with pull-to-refresh and a
 * tips panel for logged-out and empty states. Construction wires the views, creates one adapter
 * that is reused for every load, and calls updateLoginState. loadMyList posts a type 1 request
 * guarded by the isLoading flag. The response goes to parseMyList and failures to the no-data
 * view, and onComplete clears the flag and stops the refresh spinner. The tips panel's button is
 * rebound by whichever of updateLoginState or parseMyList ran last, either to open login or to
 * switch to page 0 through the listener.
 */
package com.valvato.wzhouhui.modelHome.adapter.page;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.logic.widget.PageStatusHelper;
import com.valvato.wzhouhui.modelHome.PageChosenListener;
import com.valvato.wzhouhui.modelHome.adapter.SanRenBuyMineAdapter;
import com.valvato.wzhouhui.modelHome.bean.BeanSanRenBuyMine;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGroupBuyController implements RequestHelper.ResponseListener {
    private SanRenBuyMineAdapter adapter;
    private Activity activity;
    private TextView buttonText;
    private ImageView emptyIcon;
    /**
     * Set by loadMyList, which posts no second request until onComplete has cleared it.
     */
    private boolean isLoading;
    private final int listRequestType = 1;
    /**
     * Receives onPageChosen(0) from the button in the empty-list tips panel.
     */
    private PageChosenListener listener;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private View rootView;
    private View tipsLayout;

    public MyGroupBuyController(Activity activity, View rootView, PageChosenListener listener) {
        this.activity = activity;
        this.rootView = rootView;
        this.listener = listener;
        initViews();
    }

    /**
     * When logged in the tips panel is hidden; when logged out it shows with a login button that
     * starts LoginActivity for a result with request code 1.
     */
    public void updateLoginState() {
        if (LoginManager.getInstance().isLoggedIn()) {
            this.tipsLayout.setVisibility(View.GONE);
            return;
        }
        this.tipsLayout.setVisibility(View.VISIBLE);
        this.buttonText.setText(R.string.login);
        this.buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                MyGroupBuyController.this.activity.startActivityForResult(new Intent(MyGroupBuyController.this.activity, LoginActivity.class), 1);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    private void initViews() {
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recyclerview);
        this.tipsLayout = this.rootView.findViewById(R.id.layout_tips);
        this.emptyIcon = (ImageView) this.rootView.findViewById(R.id.iv_empty);
        this.buttonText = (TextView) this.rootView.findViewById(R.id.tv_button);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        // Created once here, so refreshIfEmpty and parseMyList always work on the same adapter
        // through getItemCount and setMines.
        this.adapter = new SanRenBuyMineAdapter(this.activity);
        this.recyclerView.setAdapter(this.adapter);
        this.refreshLayout = (SwipeRefreshLayout) this.rootView.findViewById(R.id.home_goods_main);
        this.refreshLayout.setColorSchemeResources(R.color.colorAccent);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marking the layout as refreshing before loadMyList makes it skip the full-page
                // loading view, leaving only the swipe spinner.
                MyGroupBuyController.this.refreshLayout.setRefreshing(true);
                MyGroupBuyController.this.loadMyList();
            }
        });
        PageStatusHelper.getInstance(this).bindView(this.rootView.findViewById(R.id.include_nodatafound), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                MyGroupBuyController.this.loadMyList();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Runs last so that tipsLayout and buttonText have already been found.
        updateLoginState();
    }

    public View getRootView() {
        return this.rootView;
    }

    public void refreshIfEmpty() {
        // Loads only when no entries are shown and a user is logged in, for example after
        // returning from login while the list is still empty.
        if ((this.adapter == null || this.adapter.getItemCount() == 0) && LoginManager.getInstance().isLoggedIn()) {
            loadMyList();
        }
    }

    public void loadMyList() {
        // A repeat call while a request is pending only stops the spinner that the pull gesture
        // started, and sends nothing.
        if (this.isLoading) {
            this.refreshLayout.setRefreshing(false);
            return;
        }
        if (!this.refreshLayout.isRefreshing()) {
            PageStatusHelper.getInstance(this).showLoading();
        }
        this.isLoading = true;
        RequestHelper.requestWithParams(1, "three.mylist", new HashMap<String, Object>(), this);
    }

    private void parseMyList(String content) {
        // null means the code was not "0" or parsing failed before the list was created, while an
        // empty list means a successful answer with no entries.
        ArrayList<BeanSanRenBuyMine> mines = null;
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(content);
            JSONObject jdata;
            JSONArray data_array;
            JSONObject data_obj;
            BeanSanRenBuyMine bSanRenBuyMine;
            if ("0".equals(jsonObject.optString("code"))) {
                jdata = jsonObject.optJSONObject("data");
                // If data is missing this throws before mines is assigned, giving the no-data
                // view; if goods_list is missing, mines is already empty when the loop throws,
                // giving the empty-state tips.
                data_array = jdata.optJSONArray("goods_list");
                mines = new ArrayList<>();

                for (int i = 0; i < data_array.length(); i++) {
                    data_obj = data_array.optJSONObject(i);
                    bSanRenBuyMine = new BeanSanRenBuyMine();
                    bSanRenBuyMine.setStatus(data_obj.optString("status"));
                    bSanRenBuyMine.setId(data_obj.optString("id"));
                    bSanRenBuyMine.setActivity_id(data_obj.optString("activity_id"));
                    bSanRenBuyMine.setGoods_id(data_obj.optString("goods_id"));
                    bSanRenBuyMine.setGoods_sn(data_obj.optString("goods_sn"));
                    bSanRenBuyMine.setGoods_title(data_obj.optString("goods_title"));
                    bSanRenBuyMine.setGoods_desc(data_obj.optString("goods_desc"));
                    bSanRenBuyMine.setGoods_price(data_obj.optString("goods_price"));
                    bSanRenBuyMine.setActivity_price(data_obj.optString("activity_price"));
                    bSanRenBuyMine.setGoods_number(data_obj.optString("goods_number"));
                    bSanRenBuyMine.setGoods_img(data_obj.optString("goods_img"));
                    bSanRenBuyMine.setGoods_order(data_obj.optString("goods_order"));
                    bSanRenBuyMine.setTotal(data_obj.optString("total"));
                    bSanRenBuyMine.setOrder_id(data_obj.optString("order_id"));
                    bSanRenBuyMine.setStatus_remark(data_obj.optString("status_remark"));
                    mines.add(bSanRenBuyMine);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // There are three outcomes: failure shows the retry view, zero entries show the tips panel
        // with a join button, and any entries replace the adapter's contents and hide the tips.
        if (mines == null) {
            PageStatusHelper.getInstance(this).showNoData();
        } else if (mines.size() == 0) {
            PageStatusHelper.getInstance(this).hideAll();
            this.tipsLayout.setVisibility(View.VISIBLE);
            this.emptyIcon.setImageResource(R.drawable.empty_sanrenbuy_icon);
            this.buttonText.setText(R.string.join_tuangou);
            this.buttonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // Asks the host to switch to page 0; which page that is depends on the
                    // listener passed in.
                    MyGroupBuyController.this.listener.onPageChosen(0);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            PageStatusHelper.getInstance(this).hideAll();
            this.tipsLayout.setVisibility(View.GONE);
            this.adapter.setMines(mines);
        }
    }

    @Override
    public void onSuccess(int requestType, Object args, String content) {
        // Responses are ignored once the activity is finishing.
        if (this.activity != null && !this.activity.isFinishing()) {
            switch (requestType) {
                case 1:
                    parseMyList(content);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onFailure2(int requestType, Object args, String content) {
        if (this.activity != null && !this.activity.isFinishing()) {
            switch (requestType) {
                case 1:
                    // Failure shows the retry view, while isLoading is reset in onComplete rather
                    // than here.
                    PageStatusHelper.getInstance(this).showNoData();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onComplete(int requestType, Object args) {
        // Clears the guard and any active spinner after success or failure; when the activity is
        // finishing this is skipped, so isLoading stays true.
        if (this.activity != null && !this.activity.isFinishing()) {
            switch (requestType) {
                case 1:
                    this.isLoading = false;
                    if (this.refreshLayout.isRefreshing()) {
                        this.refreshLayout.setRefreshing(false);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
