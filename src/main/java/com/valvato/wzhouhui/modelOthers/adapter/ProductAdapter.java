/*
 * Shows products in a RecyclerView laid out as a staggered grid, always followed by one full-width
 * footer row. addProducts appends products and clearProducts empties them, each refreshing the
 * view. The footer flag and the keyword are handed to the view holders at bind time.
 */
package com.valvato.wzhouhui.modelOthers.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCart.bean.Product;
import com.valvato.wzhouhui.modelOthers.goods.adapter.FooterViewHolder;
import com.valvato.wzhouhui.modelOthers.goods.adapter.GoodsViewHolder;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;

    private ArrayList<Product> products;
    /**
     * Both view type ids are compile-time constants, which lets them serve as switch labels in
     * onCreateViewHolder.
     */
    private final int normalViewType = 1;
    private final int footViewType = 2;
    //是否显示foot
    private boolean footerShown;
    //当前的关键字
    private String keyword;

    public ProductAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * No refresh is triggered, so the keyword reaches rows only as they are next bound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean isFooterShown() {
        return footerShown;
    }

    public void setFooterShown(boolean footerShown) {
        this.footerShown = footerShown;
        notifyDataSetChanged();
    }

    /**
     * Creates the list on first use and appends instead of replacing. A null list still triggers a
     * refresh.
     */
    public void addProducts(ArrayList<Product> list) {
        if (products == null) {
            products = new ArrayList<>();
        }
        if (list != null) {
            products.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearProducts() {
        if (products != null) {
            products.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
             case normalViewType:
                 View goodsView = inflater.inflate(R.layout.item_goods_list_normal,parent,false);
                 // Inflating with the parent lets the RecyclerView's layout manager supply the
                 // params, so this cast holds only under a StaggeredGridLayoutManager. Product
                 // cells occupy a single column.
                 StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) goodsView.getLayoutParams();
                 layoutParams.setFullSpan(false);
                 goodsView.setLayoutParams(layoutParams);
                 holder = new GoodsViewHolder(context,goodsView);
                 break;
            case footViewType:
                View footerView = inflater.inflate(R.layout.item_order_list_foot,parent,false);
                StaggeredGridLayoutManager.LayoutParams footerLayoutParams = (StaggeredGridLayoutManager.LayoutParams) footerView.getLayoutParams();
                // Full span stretches the footer across every column of the grid.
                footerLayoutParams.setFullSpan(true);
                footerView.setLayoutParams(footerLayoutParams);
                holder = new FooterViewHolder(context,footerView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof GoodsViewHolder){
            ((GoodsViewHolder) holder).bind(products.get(position), keyword);
        }else if(holder instanceof  FooterViewHolder){
            ((FooterViewHolder)holder).setItemVisible(isFooterShown());
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is counted for the footer, so an empty or unset list still yields one row.
        // For example, 4 products give a count of 5, with the footer at position 4.
        if (products == null) {
            return   1;
        }
        return products.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, so product positions run from 0 to products.size()
        // - 1 and index the list directly in onBindViewHolder.
        return   position == getItemCount() - 1  ? footViewType : normalViewType;
    }
}
