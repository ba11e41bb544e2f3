/*
 * Builds the store home's first tab in code: a store line, a search line and a list of the store's
 * goods, and loads the goods once when the view is made. onSuccess parses each goods into an id,
 * title and price triple. showGoods turns these into rows, adding each goods' count from
 * CartManager. showGoods runs again on resume and after an order, so the counts follow the cart
 * without reloading. The hosting activity must be a StoreHomeActivity with a first store, which
 * the store line, the search entry and the store popup all read.
 */
package com.valvato.wzhouhui.model.store.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.global.team.library.utils.http.ResponseCallback;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.store.activity.StoreGoodsDetailActivity;
import com.valvato.wzhouhui.model.store.activity.StoreHomeActivity;
import com.valvato.wzhouhui.model.store.activity.StoreSearchActivity;
import com.valvato.wzhouhui.model.store.adapter.TextRowAdapter;
import com.valvato.wzhouhui.model.store.bean.StoreBean;
import com.valvato.wzhouhui.model.store.bean.StoreCartItem;
import com.valvato.wzhouhui.modelOthers.web.BaseFragment;
import com.valvato.wzhouhui.support.db.CartManager;
import com.valvato.wzhouhui.support.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The store home's first tab: the store (tap its name for the other stores near), a search entry, and
 * the store's goods with how many of each are in its cart; tapping a goods opens it.
 */
public class HomeFragment extends BaseFragment implements ResponseCallback, TextRowAdapter.OnRowClickListener {

    private static final int GOODS_REQUEST = 1;

    private TextView storeText;
    private TextRowAdapter adapter;
    private PopupWindow popup;
    /**
     * Each entry is {goods id, title, price} as strings, and a row's position indexes this list.
     */
    private final ArrayList<String[]> goods = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        storeText = new TextView(inflater.getContext());
        storeText.setPadding(32, 24, 32, 24);
        TextView searchText = new TextView(inflater.getContext());
        searchText.setPadding(32, 24, 32, 24);
        searchText.setText(R.string.search_tip2);
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new TextRowAdapter(this);
        list.setAdapter(adapter);
        layout.addView(storeText);
        layout.addView(searchText);
        // Height 0 with weight 1 lets the list take the height left under the two text lines.
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        storeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStores();
            }
        });
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, not at build time, so the search uses whichever store is first
                // at that moment.
                StoreBean store = home().getFirstStore();
                Intent intent = new Intent(getActivity(), StoreSearchActivity.class);
                intent.putExtra("storeId", store.getId());
                intent.putExtra("storeName", store.getName());
                // The minimum delivery price travels under the key "min_limint", which the search
                // screen reads.
                intent.putExtra("min_limint", store.getMinDeliveryPrice());
                startActivity(intent);
            }
        });
        StoreBean store = home().getFirstStore();
        // Store name and distance go on the first line and the address on the second.
        storeText.setText(store.getName() + "  " + store.getDistance() + "\n" + store.getAddress());
        loadGoods();
        return layout;
    }

    private StoreHomeActivity home() {
        return (StoreHomeActivity) getActivity();
    }

    private void loadGoods() {
        java.util.HashMap<String, Object> params = new java.util.HashMap<>();
        params.put("store_id", home().getStoreId());
        // Asks for page 1 with category id 0; no later page is ever requested here.
        params.put("cat_id", 0);
        params.put("page", 1);
        ApiClient.request(GOODS_REQUEST, "store.catGoods", params, this);
    }

    @Override
    public void onSuccess(int requestCode, Object extra, String response) {
        // The answer can arrive after the fragment has left its activity; showGoods needs the
        // activity for CartManager and home(), so the answer is dropped then.
        if (getActivity() == null) {
            return;
        }
        // Cleared first so a new answer replaces the goods rather than adding to them.
        goods.clear();
        try {
            JSONObject data = new JSONObject(response).optJSONObject("data");
            JSONArray items = data == null ? null : data.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject g = items.optJSONObject(i);
                // optString gives "" for a missing field, so the row still shows, with an empty
                // title or price.
                goods.add(new String[]{g.optString("goodsId"), g.optString("goodsTitle"), g.optString("shopPrice")});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showGoods();
    }

    private void showGoods() {
        ArrayList<String> rows = new ArrayList<>();
        CartManager cart = CartManager.getInstance(getActivity());
        for (String[] g : goods) {
            // The count is read from the cart each time, so any cart change shows on the next
            // showGoods.
            int count = cart.getGoodsCount(home().getStoreId(), g[0]);
            // With title "Tea", price "3.5" and a count of 2, the row reads "Tea  ¥3.5  x2"; with
            // a count of 0, the "x" part is left out.
            rows.add(g[1] + "  ¥" + g[2] + (count > 0 ? "  x" + count : ""));
        }
        adapter.setLoadingMore(false);
        adapter.setRows(rows);
    }

    @Override
    public void onRowClick(int position) {
        Intent intent = new Intent(getActivity(), StoreGoodsDetailActivity.class);
        intent.putExtra("goods_id", goods.get(position)[0]);
        intent.putExtra("store_id", home().getStoreId());
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null when no view was made, so there is nothing to redraw.
        if (adapter != null) {
            showGoods();
        }
    }

    /** The store's goods were ordered: their counts in the cart are shown again. */
    public void removeCartItem(ArrayList<StoreCartItem> items) {
        // The items passed in are not read; only the counts are redrawn from the cart, and only
        // while the view and activity exist.
        if (adapter != null && getActivity() != null) {
            showGoods();
        }
    }

    /** The other stores near, over the screen (back closes it). */
    private void showStores() {
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFFFFFFFF);
        // Only StoreBean entries become rows; any other items are skipped.
        for (Serializable item : home().getStoreList()) {
            if (item instanceof StoreBean) {
                TextView row = new TextView(getActivity());
                row.setPadding(32, 24, 32, 24);
                row.setText(((StoreBean) item).getName() + "  " + ((StoreBean) item).getDistance());
                list.addView(row);
            }
        }
        // An open popup is closed first, so repeated taps never leave two popups showing.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Drops down under the store line.
        popup.showAsDropDown(storeText);
    }

    public PopupWindow getPopup() {
        // Null until the store line is first tapped.
        return popup;
    }
}
