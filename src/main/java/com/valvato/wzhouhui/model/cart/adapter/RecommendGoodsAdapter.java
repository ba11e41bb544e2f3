/*
 * Backs a grid with recommended goods that setData swaps in and redraws. Each getView fills one
 * cell: Glide loads the picture with a fallback drawable, and both prices are shown as text after
 * the currency string. A tap starts GoodsDetailsActivity with the goods' id under the extra
 * "goodsId".
 */
package com.valvato.wzhouhui.model.cart.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.model.cart.bean.RecommendGoods;

import java.util.ArrayList;

/**
 * The goods grid of the pay result page: picture, title, price and market price; a tap opens the goods.
 */
public class RecommendGoodsAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<RecommendGoods> data;

    public RecommendGoodsAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<RecommendGoods> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list is null until setData runs, so the grid starts empty.
        return data == null ? 0 : data.size();
    }

    @Override
    public RecommendGoods getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A cell is inflated only when none is recycled. Every view in the cell is set again
            // below, so a reused cell shows nothing of its old goods.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pay_recommend_goods, parent, false);
        }
        final RecommendGoods goods = getItem(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_goods_image);
        TextView title = (TextView) convertView.findViewById(R.id.tv_goods_title);
        TextView price = (TextView) convertView.findViewById(R.id.tv_shop_price);
        TextView marketPrice = (TextView) convertView.findViewById(R.id.tv_market_price);
        // When the image fails to load, empty_photo is shown in its place.
        Glide.with(context).load(goods.getGoodsImage()).error(R.drawable.empty_photo).into(image);
        title.setText(goods.getGoodsTitle());
        // The prices are strings and are shown unchanged, with no rounding or formatting.
        price.setText(context.getString(R.string.rmb) + goods.getShopPrice());
        marketPrice.setText(context.getString(R.string.rmb) + goods.getMarketPrice());
        // setFlags replaces the paint's flags, which is why anti-aliasing is set again next to the
        // strike-through. Setting them on every bind keeps recycled cells the same.
        marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GoodsDetailsActivity.class);
                intent.putExtra("goodsId", goods.getGoodsId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
