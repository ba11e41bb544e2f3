/*
 * Shows one brand's goods in a two-column staggered grid and loads them lazily through a Handler:
 * refresh posts loadTask after a delay, pause and onDestroy cancel it, and loadGoods sends one
 * request keyed by the brand code. The loaded flag is set when the request goes out and cleared on
 * a failed reply or a request error, so the next refresh retries; a successful page is appended to
 * the adapter.
 */
package com.valvato.wzhouhui.model.category.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.team.library.utils.http.ResponseCallback;
import com.google.gson.Gson;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.model.category.adapter.GoodsListAdapter;
import com.valvato.wzhouhui.model.category.brand.GoodsListData;
import com.valvato.wzhouhui.modelCategory.bean.ZhutiItem;
import com.valvato.wzhouhui.support.network.ApiClient;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 主题馆里一个品牌的商品页：第一次 refresh 时（延迟给定的毫秒）请求这个品牌的商品，pause 取消还没开始的请求
 */
@SuppressLint("ValidFragment")
public class BrandProductFragment extends Fragment implements ResponseCallback {
    /**
     * Request code handed to ApiClient; the callbacks here do not look at it.
     */
    private final int loadType = 1;
    private ZhutiItem brand;
    private int position;
    /**
     * Kept across onCreateView calls so the grid and the adapter with its goods survive a view
     * recreation.
     */
    private View rootView;
    private GoodsListAdapter adapter;
    private boolean loaded;
    private Handler handler = new Handler();
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            loadGoods();
        }
    };

    public BrandProductFragment(ZhutiItem brand, int position) {
        this.brand = brand;
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frg_category_brand_product, container, false);
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            adapter = new GoodsListAdapter(getActivity());
            recyclerView.setAdapter(adapter);
        }
        // The first page is shown at once; the others load when they are switched to.
        if (position == 0) {
            refresh(0);
        }
        return rootView;
    }

    /** The page's view (null before it is created), whose height the theme hall measures. */
    public View getContentView() {
        return rootView;
    }

    /** Loads the brand's goods after the delay, once; later calls find them loaded. */
    public void refresh(long delayMillis) {
        if (!loaded) {
            // Removing first keeps at most one pending load, so quick repeated calls restart the
            // delay instead of queuing several.
            handler.removeCallbacks(loadTask);
            handler.postDelayed(loadTask, delayMillis);
        }
    }

    public void pause() {
        handler.removeCallbacks(loadTask);
    }

    private void loadGoods() {
        // If the task runs before the view exists, nothing happens and loaded stays false, so a
        // later refresh can try again; setting loaded before the request stops a second post from
        // sending a duplicate.
        if (!loaded && adapter != null) {
            loaded = true;
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("brandCode", brand.getBrandCode());
            ApiClient.request(loadType, ApiCommands.THEME_HOME, params, this);
        }
    }

    @Override
    public void onResponse(int requestCode, Object extra, String response) {
        // A reply that arrives after the activity is gone is dropped, and loaded stays true.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        GoodsListData data = null;
        try {
            JSONObject json = new JSONObject(response);
            // optInt also reads a numeric string, so code 0 or "0" counts as success; a missing
            // code defaults to -1.
            if (json.optInt("code", -1) == 0) {
                data = new Gson().fromJson(json.optString("data"), GoodsListData.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty but present list is appended, adding nothing, and still counts as loaded.
        if (data != null && data.getGoodsList() != null) {
            adapter.addGoods(data.getGoodsList());
        } else {
            loaded = false;
        }
    }

    @Override
    public void onRequestError(int requestCode, Object extra) {
        // A failed load may be tried again by the next switch to this page.
        loaded = false;
    }

    @Override
    public void onDestroy() {
        // Stops a pending load from running after the fragment is destroyed.
        handler.removeCallbacks(loadTask);
        super.onDestroy();
    }
}
