/*
 * Lets the user pick one goods item and hands it back to the calling screen. On creation it
 * requests the user's records and lists them; the search button sends the typed keywords as a
 * separate request. Both requests report back through the same callback methods, which tell them
 * apart by request code and feed the parsed items into one shared adapter. Tapping a row reads
 * that item from the adapter, returns it as the result and closes the screen.
 */
package com.valvato.wzhouhui.model.zone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.zone.adapter.GoodsSearchAdapter;
import com.valvato.wzhouhui.model.zone.bean.GoodsItem;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class PhotoAddGoodsInfo extends BaseActivity implements View.OnClickListener, ResponseCallback, GoodsSearchAdapter.OnItemClickListener, TraceFieldInterface {
    private RecyclerView goodsList;
    private EditText searchEdit;
    private TextView searchButton;
    /**
     * Request code passed to ApiClient.request for keyword searches and matched in onSuccess and
     * onFailure, so it must differ from recordsType.
     */
    private final int searchType = 1;
    /**
     * Request code for the records request; a response carrying 2 is parsed as a records list.
     */
    private final int recordsType = 2;
    /**
     * Holds the rows on screen; onItemClick indexes into its data, so the adapter's list must be
     * the one the user sees.
     */
    private GoodsSearchAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zone_photo_add_goodsinfo;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // The back button closes the screen without calling setResult, so the caller gets no item.
        findViewById(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        goodsList = (RecyclerView) findViewById(R.id.home_goods_listView);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (TextView) findViewById(R.id.tv_search);
        searchButton.setOnClickListener(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The activity is passed twice; it also implements the adapter's item-click interface.
        adapter = new GoodsSearchAdapter(this, this);
        goodsList.setLayoutManager(layoutManager);
        goodsList.setAdapter(adapter);
        // Retrying from the error view reloads the records
        ActivityBinder.with(this).attach(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                loadRecords();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // The first list shown is the records, before any search is run.
        loadRecords();
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.tv_search:
                String keywords = searchEdit.getText().toString();
                // With no keywords only a toast appears; no request is sent and the current list
                // stays.
                if (StringUtils.isEmpty(keywords)) {
                    ToastUtil.show(getApplicationContext(), "请输入搜索内容");
                } else {
                    // When offline no request is made, so the loading view is never shown for this
                    // tap.
                    if (!AppUtils.isNetworkConnected(getApplicationContext())) {
                        ToastUtil.show(getApplicationContext(), "网络已断开!");
                    } else {
                        search(keywords);
                    }
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void search(String keyWords) {
        // The loading view stays up until a parse method or onFailure replaces it with content,
        // empty or error.
        ActivityBinder.with(this).showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("keywords", keyWords);
        ApiClient.request(searchType, AppConfig.GOODS_SEARCH_URL, "goods/search", params, this);
    }

    private void loadRecords() {
        ActivityBinder.with(this).showLoading();
        HashMap<String, Object> params = new HashMap<>();
        // The records request sends an empty parameter map.
        ApiClient.request(recordsType, AppConfig.USER_RECORDS_URL, "user/records", params, this);
    }

    private void showList(ArrayList<GoodsItem> list) {
        adapter.setData(list);
    }

    @Override
    public void onItemClick(int position) {
        // position indexes the adapter's current list, so it has to come from the rows that list
        // produced.
        ArrayList<GoodsItem> list = adapter.getData();
        Intent intent = new Intent();
        intent.putExtra("bean", list.get(position));
        // The result code is 1, not Activity.RESULT_OK (which is -1), so the caller must check for
        // 1 and read the "bean" extra.
        setResult(1, intent);
        finish();
    }

    // Parses the goods of a search response
    private void parseSearchResult(String data) {
        // The list stays empty unless "code" reads "0". optString turns a numeric 0 into "0", so
        // {"code":0,"data":{"searchList":[{...}]}} gives one item, while "code":"1" gives none.
        ArrayList<GoodsItem> ductList = new ArrayList<>();
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(data);
            String code = json.optString("code");
            if ("0".equals(code)) {
                JSONObject json_data = json.optJSONObject("data");
                JSONArray jsonArray = json_data.optJSONArray("searchList");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        GoodsItem product = new GoodsItem();
                        product.setBrand(object.optString("brand"));
                        product.setCountry(object.optString("country"));
                        product.setGoodsId(object.optString("goods_id"));
                        product.setGoodsName(object.optString("goods_name"));
                        product.setGoodsTag(object.optString("goods_tag"));
                        product.setGoodsThumb(object.optString("goods_thumb"));
                        ductList.add(product);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed parse and a search with no hits both end on the same empty view.
        if (ductList.size() > 0) {
            showList(ductList);
            ActivityBinder.with(this).showContent();
        } else {
            ActivityBinder.with(this).showEmpty();
        }
    }

    // Parses the goods of a records response
    private void parseRecordsResult(String data) {
        // Same steps as parseSearchResult, except the items are read from "recordsList".
        ArrayList<GoodsItem> ductList = new ArrayList<>();
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(data);
            String code = json.optString("code");
            if ("0".equals(code)) {
                JSONObject json_data = json.optJSONObject("data");
                JSONArray jsonArray = json_data.optJSONArray("recordsList");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        GoodsItem product = new GoodsItem();
                        product.setBrand(object.optString("brand"));
                        product.setCountry(object.optString("country"));
                        product.setGoodsId(object.optString("goods_id"));
                        product.setGoodsName(object.optString("goods_name"));
                        product.setGoodsTag(object.optString("goods_tag"));
                        product.setGoodsThumb(object.optString("goods_thumb"));
                        ductList.add(product);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ductList.size() > 0) {
            showList(ductList);
            ActivityBinder.with(this).showContent();
        } else {
            ActivityBinder.with(this).showEmpty();
        }
    }

    @Override
    public void onSuccess(int reqCode, Object o, String res) {
        // Each request code goes to its own parser; any other code is ignored.
        switch (reqCode) {
            case searchType:
                parseSearchResult(res);
                break;
            case recordsType:
                parseRecordsResult(res);
                break;
        }
    }

    @Override
    public void onFailure(int reqCode, Object o) {
        switch (reqCode) {
            case searchType:
            case recordsType:
                ActivityBinder.with(this).showError();
                break;
        }
    }

    @Override
    public void onFinish(int reqCode, Object o) {
    }

    /**
     * Prints the Hack class object; no code in this class calls it.
     */
    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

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
