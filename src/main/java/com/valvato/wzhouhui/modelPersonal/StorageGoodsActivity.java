/*
 * Shows the user's stored goods in a two-column staggered grid and loads them from the server ten
 * per page. Each onResume clears the adapter and requests page 1 again. Scrolling to the last item
 * requests the next page while the server's pageCount allows it. Every response goes through
 * parseGoods, which updates the paging state and then replaces or appends the adapter data. The
 * loading flag is set in loadGoods and cleared in onRequestFinish, so only one request runs at a
 * time. An empty first result or a failed request switches the shared empty view into a mode with
 * its own button action.
 */
package com.valvato.wzhouhui.modelPersonal;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.BaseActivity;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.util.ActivityHolder;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.HttpRequest;
import com.valvato.wzhouhui.logic.widget.EmptyViewHelper;
import com.valvato.wzhouhui.modelPersonal.adapter.StorageGoodsAdapter;
import com.valvato.wzhouhui.modelPersonal.bean.BeanStorageGoods;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StorageGoodsActivity extends BaseActivity implements View.OnClickListener, HttpRequest.RequestCallback {
    private RecyclerView recyclerView;
    private View backButton;
    private TextView titleView;
    private StorageGoodsAdapter adapter;
    /**
     * Last page number the server reported as loaded, or 0 before any response; loadGoods asks for
     * pageNo+1, and the scroll listener compares it with pageCount.
     */
    private int pageNo;
    private int pageCount;
    /**
     * True from sending a request until onRequestFinish; loadGoods skips any call made while it is
     * set.
     */
    private boolean loading;
    /**
     * Compared with the page number from the response to choose between replacing the adapter data
     * (first page) and appending to it.
     */
    private final int defaultPage=1;/**页码从1开始*/

    /**
     * Request code passed to HttpRequest.post and matched in all three callbacks to route this
     * request's results.
     */
    private static final int REQUEST_LOADGOODS=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, so the first load happens here, not in onCreate;
        // resetting pageNo to 0 makes the next request ask for page 1.
        adapter.clearData();
        adapter.setLoadingMore(false);
        pageNo=0;
        pageCount=0;
        loadGoods(true);
    }

    private StaggeredGridLayoutManager layoutManager;
    private void initViews(){
        backButton=findViewById(R.id.layout_back);
        titleView= (TextView) findViewById(R.id.tv_head);
        recyclerView= (RecyclerView) findViewById(R.id.recyclerview);
        // Two spans; the scroll listener reads exactly indices 0 and 1 of
        // findLastVisibleItemPositions, so changing the span count means changing that check too.
        layoutManager=new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        titleView.setText(R.string.storagegoods);
        adapter=new StorageGoodsAdapter(this);
        recyclerView.setAdapter(adapter);
        backButton.setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The furthest last visible position of both columns is checked, so a load starts
                // once either column reaches the final item. Repeat triggers while a request is
                // running are dropped by the loading flag in loadGoods.
                int[] lastPositions=layoutManager.findLastVisibleItemPositions(null);
                // Example: with pageNo=1 and pageCount=3, reaching the bottom requests page 2;
                // once pageNo reaches 3 the condition fails and no more requests are sent.
                if(Math.max(lastPositions[0],lastPositions[1])==layoutManager.getItemCount()-1
                        &&pageNo<pageCount){//滚动到底部
                    adapter.setLoadingMore(true);
                    loadGoods(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        //数据为空时背景
        EmptyViewHelper.getInstance(this).setup(this,findViewById(R.id.include_nodatafound),null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_back:
                finish();
                break;
        }
    }

    /**
     *
     * 加载商品
     */
    private void loadGoods(boolean bool){
        if(!loading){
            if(bool){
                // The full-screen loading indicator appears only for a first or retried load; a
                // page load from scrolling shows only the adapter's loading-more state.
                EmptyViewHelper.getInstance(this).showLoading();
            }
            loading=true;
            HashMap<String,Object> map=new HashMap<String,Object>();
            map.put("uid",AppUtils.getUid(this));
            map.put("pageNo",pageNo+1);
            map.put("page_size","10");
            HttpRequest.post(REQUEST_LOADGOODS, ApiCommands.STORAGE_GOODS,map,this);
        }
    }

    private void parseGoods(String result){
        ArrayList<BeanStorageGoods> list=new ArrayList<BeanStorageGoods>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject data=jsonObject.optJSONObject("data");
            // If a field is missing, the current value stays, so a response without pageNo leaves
            // the page counter as it was.
            pageNo=data.optInt("pageNo",pageNo);
            pageCount=data.optInt("pageCount",pageCount);
            JSONArray goods=data.optJSONArray("products");
            if(goods!=null){
                int _size=goods.length();
                for(int i=0;i<_size;i++){
                    JSONObject _obj=goods.optJSONObject(i);
                    if(_obj!=null){
                        String goodsImg=_obj.optString("goods_img");
                        int goodsNum=_obj.optInt("goods_num");
                        double goodsPrice=_obj.optDouble("goods_price");
                        String goodsTitle=_obj.optString("goods_title");
                        String goodsId=_obj.optString("goodsId");
                        double marketPrice=_obj.optDouble("market_price");
                        String bindType=_obj.optString("bindtype");
                        double bindPrice=_obj.optDouble("bindprice");
                        int appTag=_obj.optInt("app_tag");
                        int newGoods=_obj.optInt("new_goods");
                        list.add(new BeanStorageGoods(goodsImg, bindType, bindPrice, goodsTitle, goodsPrice, marketPrice,
                                goodsNum, goodsId, appTag, newGoods));
                    }
                }
            }
        } catch (Exception e) {
            // A response with no "data" object fails on the next line and lands here, so the list
            // stays empty and the code below treats it like an empty page.
            e.printStackTrace();
        }
        adapter.setLoadingMore(false);
        EmptyViewHelper.getInstance(this).hideLoading();
        if(list.size()==0){
            // The empty view is shown only if the adapter holds nothing, so an empty later page
            // leaves the items already loaded on screen.
            if(adapter.getData()==null||adapter.getData().size()==0){
                EmptyViewHelper.getInstance(this).setup(this, findViewById(R.id.include_nodatafound), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity _activity=ActivityHolder.getMainActivity();
                        if (_activity != null) {
                            // Switches the main screen to tab index 1 before this screen closes,
                            // so the user lands there.
                            _activity.selectTab(1, false);
                        }
                        finish();
                    }
                });
                EmptyViewHelper.getInstance(this).setButtonText(getString(R.string.seemorecn));
                EmptyViewHelper.getInstance(this).setImage(R.drawable.empty_favorite);
                EmptyViewHelper.getInstance(this).setMessage(getString(R.string.emptystorage));
                EmptyViewHelper.getInstance(this).showEmptyView();
            }
        }else{
            // Example: pageNo=1 in the response replaces the data; pageNo=2 or more appends to it.
            if(pageNo>defaultPage){
                adapter.addData(list);
            }else{
                adapter.setData(list);
            }
        }
    }

    @Override
    public void onRequestSuccess(int what, String result) {
        switch(what){
            case REQUEST_LOADGOODS:
                parseGoods(result);
                break;
        }
    }

    @Override
    public void onRequestFailure(int what, String error) {
        switch(what){
            case REQUEST_LOADGOODS:
                // The empty view's button becomes a retry that runs a full reload with the loading
                // indicator, replacing the button action set up in initViews.
                EmptyViewHelper.getInstance(this).showEmptyView();
                EmptyViewHelper.getInstance(this).setup(this,findViewById(R.id.include_nodatafound),new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadGoods(true);
                    }
                });
                EmptyViewHelper.getInstance(this).setButtonText(getString(R.string.load_refresh));
                EmptyViewHelper.getInstance(this).setImage(R.drawable.wzhouhui_faild_icon);
                EmptyViewHelper.getInstance(this).setMessage(getString(R.string.nodatafound));
                break;
        }
    }

    @Override
    public void onRequestFinish(int what) {
        switch(what){
            case REQUEST_LOADGOODS:
                // Clearing the flag here is what allows the next loadGoods call; if it stayed set,
                // all later page loads and retries would be ignored.
                loading=false;
                adapter.setLoadingMore(false);
                break;
        }
    }
}
