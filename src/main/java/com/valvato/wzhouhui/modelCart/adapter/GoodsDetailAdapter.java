/*
 * Lays out the product detail screen as a fixed list of three or four sections. Each holder
 * receives the whole GoodsDetail in its constructor and fills itself, so onBindViewHolder does
 * nothing. computeItemCount returns four sections when there are reviews or a bbs value and three
 * otherwise, and getItemViewType picks each position's section from that count. The description
 * holder is exposed through a public field.
 */
package com.valvato.wzhouhui.modelCart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCart.adapter.holder.CommentHolder;
import com.valvato.wzhouhui.modelCart.adapter.holder.GoodsDetailTabHolder;
import com.valvato.wzhouhui.modelCart.adapter.holder.GoodsDetailViewHolder;
import com.valvato.wzhouhui.modelCart.adapter.holder.RecommendHolder;
import com.valvato.wzhouhui.modelCart.bean.GoodsDetail;

/**
 * 商品详情页adapter
 */
public class GoodsDetailAdapter extends RecyclerView.Adapter {

    /**
     * Type ids are compared in onCreateViewHolder's switch, which works because they are final int
     * fields with constant initializers.
     */
    public final int TYPE_DESCRIPTION = 0;
    private final int TYPE_POST = 1;
    private final int TYPE_RECOMMEND = 2;
    public final int TYPE_CONTENT = 3;
    public final int TYPE_UNKNOWN = 99;

    private Context context;
    private GoodsDetail goodsDetail;
    /**
     * Public handle on the latest description holder; it stays null until the first row has been
     * created.
     */
    public GoodsDetailViewHolder descriptionHolder;


    public GoodsDetailAdapter(Context context, GoodsDetail goodsDetail) {
        this.context = context;
        this.goodsDetail = goodsDetail;
    }

    @Override
    public int getItemViewType(int position) {
        // With four rows the order is description, post, recommend, content. With three rows the
        // post section is dropped, giving description, recommend, content. Positions above 3 would
        // return TYPE_UNKNOWN.
        switch (position) {
            case 0:
                return TYPE_DESCRIPTION;
            case 1:
                if (getItemCount() == 3) {
                    return TYPE_RECOMMEND;
                } else {
                    return TYPE_POST;
                }
            case 2:
                if (getItemCount() == 3) {
                    return TYPE_CONTENT;
                }
                return TYPE_RECOMMEND;
            case 3:
                return TYPE_CONTENT;
            default:
                return TYPE_UNKNOWN;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case TYPE_DESCRIPTION:
                view = LayoutInflater.from(context).inflate(R.layout.item_goods_detail_des, parent, false);
                // Every new description holder overwrites the field, so it always refers to the
                // most recently created one.
                descriptionHolder = new GoodsDetailViewHolder(context, view, goodsDetail);
                holder = descriptionHolder;
                break;
            case TYPE_POST:
                view = LayoutInflater.from(context).inflate(R.layout.item_goods_detail_post, parent, false);
                holder = new CommentHolder(context, view, goodsDetail);
                break;
            case TYPE_RECOMMEND:
                view = LayoutInflater.from(context).inflate(R.layout.item_goods_detail_recomm, parent, false);
                holder = new RecommendHolder(context, view, goodsDetail);
                break;
            case TYPE_CONTENT:
                view = LayoutInflater.from(context).inflate(R.layout.item_goods_detail_content, parent, false);
                holder = new GoodsDetailTabHolder(context, view, goodsDetail);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return computeItemCount();
    }

    private int computeItemCount() {
        if (goodsDetail == null) {
            return 0;
        }

        // reviewCount is parsed with Integer.valueOf, so a non-numeric string throws
        // NumberFormatException. For example, "0" with bbs null gives 3 rows, "0" with any bbs
        // gives 4, and "5" gives 4.
        if (Integer.valueOf(goodsDetail.reviewCount) <= 0 && goodsDetail.bbs == null) {
            return 3;
        }
        return 4;
    }
}
