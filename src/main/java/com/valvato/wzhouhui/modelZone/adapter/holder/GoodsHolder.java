/*
 * Caches the image and text views of one goods row so an adapter can fill picture, origin, comment
 * count and both prices without repeated lookups.
 */
package com.valvato.wzhouhui.modelZone.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.wzhouhui.R;

public class GoodsHolder extends RecyclerView.ViewHolder {
    public ImageView goodsImageView;
    public ImageView countryIconView;
    public TextView nameView;
    public TextView countryView;
    public TextView commentNumView;
    public TextView shopPriceView;
    public TextView marketPriceView;
    /**
     * Own reference to the row root, set before the lookups below, which read through it;
     * findViewById leaves a field null when its id is absent from the layout.
     */
    public View itemView;

    public GoodsHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        goodsImageView = (ImageView) this.itemView.findViewById(R.id.item_post_goods_img);
        countryIconView = (ImageView) this.itemView.findViewById(R.id.item_post_goods_countryicon);
        nameView = (TextView) this.itemView.findViewById(R.id.item_post_goods_name);
        countryView = (TextView) this.itemView.findViewById(R.id.item_post_goods_country);
        commentNumView = (TextView) this.itemView.findViewById(R.id.item_post_goods_cnum);
        shopPriceView = (TextView) this.itemView.findViewById(R.id.item_post_goods_shop_price);
        marketPriceView = (TextView) this.itemView.findViewById(R.id.item_post_goods_market_price);
    }
}
