/*
 * Shows recommended products, each row with an image, title, price and struck-through market
 * price. The activity hands over the list through setGoodsList, which keeps it by reference and
 * redraws; until then the count is zero. Each row loads its image with Glide and shows a loading
 * view until the load succeeds or fails. A tap finishes the current detail activity and opens a
 * new one for the tapped product's id.
 */
package com.valvato.wzhouhui.modelCart.adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelCart.bean.GoodsDetail;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class RecommendAdapter extends RecyclerView.Adapter {

    private GoodsDetailsActivity activity;
    private LayoutInflater inflater;
    private ArrayList<GoodsDetail> goodsList;

    public RecommendAdapter(GoodsDetailsActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Null is allowed here and results in zero rows.
     */
    public void setGoodsList(ArrayList<GoodsDetail> goodsList) {
        this.goodsList = goodsList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_goods_detail_rec, parent, false);
        return new RecommendItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RecommendItemHolder) holder).bind(goodsList.get(position));
    }

    @Override
    public int getItemCount() {
        return goodsList == null ? 0 : goodsList.size();
    }

    private class RecommendItemHolder extends RecyclerView.ViewHolder {

        /**
         * itemView here holds the same view as the ViewHolder field it hides.
         */
        private View itemView, loadingView;
        private ImageView imageView;
        private TextView titleText, priceText, oldPriceText;
        private GoodsDetail goods;

        public RecommendItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            loadingView = this.itemView.findViewById(R.id.loading);
            imageView = (ImageView) this.itemView.findViewById(R.id.iv_icon);
            titleText = (TextView) this.itemView.findViewById(R.id.tv_goods_name);
            priceText = (TextView) this.itemView.findViewById(R.id.tv_goods_price);
            oldPriceText = (TextView) this.itemView.findViewById(R.id.tv_goods_oldprice);
            // The strike-through is set once, when the holder is created, and carries over to
            // every rebind because later binds change only the text.
            oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 删除线
        }

        public void bind(final GoodsDetail goodsDetail) {
            goods = goodsDetail;
            // Each bind starts in the loading state: spinner visible, and the image INVISIBLE so
            // it keeps its space until the load finishes.
            loadingView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
            String url = goodsDetail.getGoods_img();
            if (!TextUtils.isEmpty(url)) {
                // DiskCacheStrategy.SOURCE caches the original downloaded data, and the error
                // drawable is used when loading fails.
                Glide.with(activity).load(url)
                        .error(R.drawable.empty_photo)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean isFirstResource) {
                                loadingView.setVisibility(View.GONE);
                                // Returning false lets Glide carry on with its default failure
                                // handling on the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String s, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                loadingView.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                                // Returning false lets Glide set the loaded drawable into
                                // imageView itself.
                                return false;
                            }
                        }).into(imageView);
            } else {
                // With no image url, the spinner is hidden and the image stays invisible.
                loadingView.setVisibility(View.GONE);
            }

            titleText.setText(goodsDetail.getGoods_title());
            // Both prices are prefixed with the currency string resource.
            priceText.setText(activity.getString(R.string.rmb) + goodsDetail.getGoods_price());
            oldPriceText.setText(activity.getString(R.string.rmb) + goodsDetail.getMarket_price());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The current detail screen is finished before the new one starts, so the new
                    // product's screen takes its place rather than stacking on top.
                    activity.finish();
                    Intent intent = new Intent();
                    // The tapped product's id is passed under the "goodsId" key.
                    intent.putExtra("goodsId", goodsDetail.getGoodsId());
                    intent.setClass(activity, GoodsDetailsActivity.class);
                    activity.startActivity(intent);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }
}
