/*
 * Lets the user pick one goods entry and return it to the calling screen. On open it loads the
 * user's browsing records. A keyword search replaces the list with search results. Both requests
 * post a cmd name and a JSON data string, and their callbacks parse the same goods fields into
 * RecordData objects, which go into the adapter through showRecords. When the adapter reports a
 * remove at a position, the entry at that position in the list currently shown is returned as the
 * result and the screen closes.
 */
package com.valvato.wzhouhui.modelZone.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.BaseActivity;
import com.valvato.wzhouhui.logic.MyTextRequestParams;
import com.valvato.wzhouhui.logic.ResponseCallback;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.HttpClient;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.modelZone.adapter.PhotoAddAdapter;
import com.valvato.wzhouhui.modelZone.bean.RecordData;
import com.valvato.wzhouhui.support.network.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加入商品列表
 *
 */
public class PhotoAddGoodsInfo extends BaseActivity implements View.OnClickListener, PhotoAddAdapter.PhotoRemoveListener {

    private RecyclerView recyclerView;
    private PhotoAddAdapter adapter;
    private EditText searchEdit;
    private TextView searchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_add_view);

        findViewById(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        recyclerView = (RecyclerView)findViewById(R.id.home_goods_listView);
        searchEdit = (EditText)findViewById(R.id.search_edit);
        searchButton = (TextView)findViewById(R.id.tv_search);
        searchButton.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new PhotoAddAdapter(getApplicationContext(), this);
        recyclerView.setLayoutManager(layoutManager);

        // Adds spacing between rows, with extra space above the first row; see SpacingDecoration.
        recyclerView.addItemDecoration(new SpacingDecoration());
        recyclerView.setAdapter(adapter);

        // When the device is offline, only a toast is shown and no load is made, so the list stays
        // empty until a search is run.
        if (!AppUtils.isNetworkConnected(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "网络已断开!", Toast.LENGTH_SHORT).show();
        } else {
            loadRecords();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                String key = searchEdit.getText().toString();
                // An empty keyword never reaches the server; it is checked before the network
                // state, so the user is asked for input first.
                if (!StringUtils.isEmpty(key)) {
                    if (!AppUtils.isNetworkConnected(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(), "网络已断开!", Toast.LENGTH_SHORT).show();
                    } else {
                        searchGoods(key);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 搜索商品
     *
     * @param key 搜索词
     */
    private void searchGoods(String key) {
        MyTextRequestParams params = new MyTextRequestParams();
        // The server command name travels inside the parameters, and the keyword map is serialized
        // into the separate "data" field as JSON.
        params.put("cmd", "goods/search");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("keywords", key);
        params.put("data", JsonUtils.toJson(map));
        SearchCallback callback = new SearchCallback();
        HttpClient.post(ApiUrls.GOODS_SEARCH, params, callback);
    }

    /**
     * 加载浏览记录
     */
    private void loadRecords() {
        MyTextRequestParams params = new MyTextRequestParams();
        params.put("cmd", "user/records");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("uid", AppUtils.getUid(getApplicationContext()));
        params.put("data", JsonUtils.toJson(map));
        RecordsCallback callback = new RecordsCallback();
        HttpClient.post(ApiUrls.USER_RECORDS, params, callback);
    }

    /**
     * 显示记录列表
     */
    private void showRecords(ArrayList<RecordData> datas) {
        // Replaces the whole adapter list, so search results and browsing records never appear
        // together.
        adapter.setPhotoList(datas);
    }

    @Override
    public void onRemove(int position) {
        // The position indexes the adapter's current list, which holds either the records or the
        // latest search results, whichever arrived last.
        ArrayList<RecordData> datas = adapter.getPhotoList();
        Intent intent = new Intent();
        intent.putExtra("bean", datas.get(position));
        // The result code is the literal 1, not RESULT_OK, so the calling screen must check for 1
        // and read the entry under the key "bean".
        setResult(1, intent);
        finish();
    }

    /**
     * 浏览记录回调
     */
    class RecordsCallback extends ResponseCallback {

        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            try {
                JSONObject object = new JSONObject(content);
                String code = object.optString("code");
                // Only a "0" code updates the list; any other code leaves the current list on
                // screen with no message.
                if ("0".equals(code)) {
                    JSONObject dataObj = object.optJSONObject("data");
                    // A missing "data" object or "recordsList" array, or a null element in the
                    // loop, throws inside the try; the whole batch is then dropped and the list
                    // stays unchanged.
                    JSONArray jsonArray = dataObj.optJSONArray("recordsList");
                    ArrayList<RecordData> beans = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object1 = jsonArray.optJSONObject(i);
                        RecordData bean = new RecordData();
                        bean.setBrand(object1.optString("brand"));
                        bean.setCountry(object1.optString("country"));
                        bean.setGoods_id(object1.optString("goods_id"));
                        bean.setGoods_name(object1.optString("goods_name"));
                        bean.setGoods_tag(object1.optString("goods_tag"));
                        bean.setGoods_thumb(object1.optString("goods_thumb"));
                        beans.add(bean);
                    }
                    showRecords(beans);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(Throwable error) {
            super.onFailure(error);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * 搜索结果回调
     */
    class SearchCallback extends ResponseCallback {

        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            try {
                JSONObject object = new JSONObject(content);
                String code = object.optString("code");
                // Same parsing as the records callback, except the entries are read from
                // "searchList"; a change to the goods fields has to be made in both places.
                if ("0".equals(code)) {
                    JSONObject dataObj = object.optJSONObject("data");
                    JSONArray jsonArray = dataObj.optJSONArray("searchList");
                    ArrayList<RecordData> beans = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object1 = jsonArray.optJSONObject(i);
                        RecordData bean = new RecordData();
                        bean.setBrand(object1.optString("brand"));
                        bean.setCountry(object1.optString("country"));
                        bean.setGoods_id(object1.optString("goods_id"));
                        bean.setGoods_name(object1.optString("goods_name"));
                        bean.setGoods_tag(object1.optString("goods_tag"));
                        bean.setGoods_thumb(object1.optString("goods_thumb"));
                        beans.add(bean);
                    }
                    // Search results replace the records list, so a later onRemove returns an
                    // entry from the search results.
                    showRecords(beans);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(Throwable error) {
            super.onFailure(error);
        }
    }

    /**
     * 商品间距
     */
    class SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The first item gets 10dp above and below it and every other item gets 10dp below, so
            // the list starts with a 10dp gap and consecutive items are 10dp apart.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.set(0, AppUtils.dip2px(getApplicationContext(), 10.0F), 0, AppUtils.dip2px(getApplicationContext(), 10.0F));
            } else {
                outRect.set(0, 0, 0, AppUtils.dip2px(getApplicationContext(), 10.0F));
            }
        }
    }

}
