/*
 * Shows goods cards for every page added so far, plus one loading row at the end while
 * setLoadingMore(true) holds. A card's body opens the goods detail screen with its id and the
 * fromDownline value, and its cart button hands the item to the listener given at construction.
 */
package com.valvato.wzhouhui.model.cart.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.model.cart.bean.CartGoodsItem;

import java.util.ArrayList;

/**
 * The goods grid of a promotion: each card shows picture, title and prices, opens the goods when
 * tapped and hands the goods to the listener from its cart button; a footer row shows while the next
 * page loads.
 */
public class CartGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface GoodsClickListener {
        void onGoodsClick(CartGoodsItem goodsItem);
    }

    private static final int TYPE_GOODS = 0, TYPE_FOOTER = 1;

    private final Activity activity;
    private final GoodsClickListener listener;
    /**
     * Grows page by page: addGoodsList appends, and nothing here clears the list.
     */
    private final ArrayList<CartGoodsItem> goodsList = new ArrayList<CartGoodsItem>();
    /**
     * Read at click time, so a value set after binding still reaches the detail screen.
     */
    private String fromDownline;
    private boolean loadingMore;

    public CartGoodsAdapter(Activity activity, GoodsClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setFromDownline(String fromDownline) {
        this.fromDownline = fromDownline;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        notifyDataSetChanged();
    }

    public void addGoodsList(ArrayList<CartGoodsItem> list) {
        if (list != null) {
            goodsList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The loading row adds one position after the goods: 10 goods while loading give 11 rows,
        // the last one being the footer.
        return goodsList.size() + (loadingMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < goodsList.size() ? TYPE_GOODS : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_FOOTER) {
            // The loading row needs no fields, so a bare anonymous holder is enough;
            // onBindViewHolder skips it.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_cart_goods_loading, parent, false)) {
            };
        }
        return new GoodsHolder(inflater.inflate(R.layout.item_cart_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof GoodsHolder)) {
            return;
        }
        GoodsHolder holder = (GoodsHolder) viewHolder;
        // Declared final so the click listeners below can capture this row's item.
        final CartGoodsItem item = goodsList.get(position);
        Glide.with(activity).load(item.getGoodsImg()).error(R.drawable.empty_photo).into(holder.image);
        holder.title.setText(item.getGoodsTitle());
        // The prices are joined to the currency sign as the item returns them, without formatting.
        holder.price.setText(activity.getString(R.string.rmb) + item.getShopPrice());
        holder.marketPrice.setText(activity.getString(R.string.rmb) + item.getMarketPrice());
        // setFlags replaces all of the paint's flags with strike-through and anti-aliasing. It
        // runs on every bind because holders are reused.
        holder.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GoodsDetailsActivity.class);
                // The goods id and fromDownline are passed under the keys goodsId and
                // from_downline.
                intent.putExtra("goodsId", item.getGoodsId());
                intent.putExtra("from_downline", fromDownline);
                activity.startActivity(intent);
            }
        });
        holder.addCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter never checks the listener, so the constructor must be given one.
                listener.onGoodsClick(item);
            }
        });
    }

    static class GoodsHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, price, marketPrice, addCart;

        GoodsHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_goods_image);
            title = (TextView) itemView.findViewById(R.id.tv_goods_title);
            price = (TextView) itemView.findViewById(R.id.tv_shop_price);
            marketPrice = (TextView) itemView.findViewById(R.id.tv_market_price);
            addCart = (TextView) itemView.findViewById(R.id.tv_add_cart);
        }
    }
}
