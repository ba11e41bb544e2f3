/*
 * Shows a horizontal list of goods similar to the current one. Construction finds the loading view
 * and the RecyclerView, requests ApiPaths.goodsSimilar with the goods id under request id 109, and
 * installs a RecommendAdapter. On a success response whose "code" is "0", the "data" array is
 * parsed into GoodsDetail items and handed to the adapter when non-empty. Failure and completion
 * callbacks do nothing, so the loading view stays up until a successful response arrives.
 */
package com.valvato.wzhouhui.modelCart.adapter.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.config.ApiPaths;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.modelCart.adapter.RecommendAdapter;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelCart.bean.GoodsDetail;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  推荐数据view
 */
public class RecommendHolder extends RecyclerView.ViewHolder implements RequestHelper.ResponseListener {
    public ArrayList<GoodsDetail> recommends;
    public View loadingView;
    public RecyclerView recyclerView;
    public RecommendAdapter adapter;
    private Context context;
    private View rootView;
    private GoodsDetail goodsDetail;

    /**
     * Must match the literal 109 in onSuccess's switch; changing one without the other stops
     * responses from being parsed.
     */
    private final int requestId=109;



    public RecommendHolder(Context context, View v, GoodsDetail goodsDetail) {
        super(v);
        this.context=context;
        this.rootView=v;
        this.goodsDetail=goodsDetail;
        findViews();
        setupRecycler();
    }

    private void findViews() {
        loadingView = rootView.findViewById(R.id.recyclerview_rec_loading);
        recyclerView= (RecyclerView) rootView.findViewById(R.id.recyclerview_rec);
    }
    private void setupRecycler() {
        // The request starts before the adapter is created, while bindData, reached from the
        // response, uses that adapter.
        loadRecommendations();
        recyclerView.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false));

        adapter = new RecommendAdapter((GoodsDetailsActivity)context);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Loading hides the list with INVISIBLE, which keeps its space so the section does not
     * collapse while the spinner shows.
     */
    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }

    public void loadRecommendations() {
        setLoading(true);
        HashMap<String, Object> params=new HashMap<>();
        params.put("goodsId",goodsDetail.getGoodsId());
        RequestHelper.requestWithParams(requestId, ApiPaths.goodsSimilar,params, this);
    }

    /**
     * Non-object entries are skipped, and missing keys become optString's empty string. A parse
     * error is caught; items added before it are kept and still bound.
     */
    private void parseRecommendations(String json) {
        setLoading(false);
        recommends = new ArrayList<GoodsDetail>();
        try {
            JSONObject JsonRoot = NBSJSONObjectInstrumentation.init(json);
            JSONArray array = JsonRoot.optJSONArray("data");
            if (array != null) {
                int cnt =array.length();
                for (int i=0;i<cnt;i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        GoodsDetail item = new GoodsDetail();
                        String goods_id = obj.optString("goodsId");
                        String goods_img = obj.optString("goods_img");
                        String goods_title = obj.optString("goods_title");
                        String goods_price = obj.optString("goods_price");
                        String shop_price = obj.optString("shop_price");
                        String market_price = obj.optString("market_price");
                        item.setGoodsId(goods_id);
                        item.setGoods_img(goods_img);
                        item.setGoods_title(goods_title);
                        item.setGoods_price(goods_price);
                        item.setShop_price(shop_price);
                        item.setMarket_price(market_price);
                        recommends.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindData();
    }

    @Override
    public void onSuccess(int requestCode, Object requestInfo, String responseString) {
        // Responses arriving after the activity starts finishing are dropped; the context cast
        // requires a GoodsDetailsActivity.
        if (((GoodsDetailsActivity)context).isFinishing()) return;
        String code = null;

        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(responseString);
            code = jsonObject.optString("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // code stays null when the response cannot be parsed, so unparsable responses and any code
        // other than "0" both return here, leaving the loading view shown.
        if (!("0").equals(code)) {
            return;
        }

        switch (requestCode) {
            case 109:
                //加载推荐
                parseRecommendations(responseString);
                break;


        }
    }

    @Override
    public void onFailure2(int requestCode, Object requestInfo, String errorMessage) {

    }

    @Override
    public void onComplete(int requestCode, Object requestInfo) {

    }
    private void bindData() {
        // An empty result leaves the adapter untouched, although the loading view has already been
        // hidden by parseRecommendations.
        if (loadingView!=null&&recommends!=null&&recommends.size()>0&&goodsDetail!=null) {
            adapter.setGoodsList(recommends);
        }
    }
}
