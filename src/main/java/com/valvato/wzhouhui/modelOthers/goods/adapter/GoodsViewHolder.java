/*
 * Binds one Product to a goods list row and opens its detail screen on a tap. initViews finds the
 * row's views once per holder. bind runs for each item the holder shows: it sets every image, tag,
 * price and title, and it sets each view's visibility on both branches, because a recycled holder
 * still carries the previous item's state. The tag, logo and bundle-price sections run in that
 * order, and a later section can hide what an earlier one showed.
 */
package com.valvato.wzhouhui.modelOthers.goods.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelCart.bean.Product;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * @Title: GoodsViewHolder.java
 * @Description: 商品列表的一个条目
 */

public class GoodsViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private Context context;
    private View bindPriceLayout;
    private ImageView bindPriceIcon;
    private DraweeView topRightImage;
    private TextView bindPriceText;
    private TextView centerTag;
    private TextView leftBottomTag;
    private TextView oldPriceText;
    private TextView priceText;
    private DraweeView iconImage;
    private TextView nameText;
    private Product product;

    public GoodsViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.rootView = itemView;
        initViews();
    }

    private void initViews() {
        bindPriceLayout = rootView.findViewById(R.id.layout_bindprice);
        bindPriceIcon = (ImageView) rootView.findViewById(R.id.iv_bindprice);
        topRightImage = (DraweeView) rootView.findViewById(R.id.iv_topright);
        leftBottomTag = (TextView) rootView.findViewById(R.id.iv_leftbottom);
        centerTag = (TextView) rootView.findViewById(R.id.iv_center);
        bindPriceText = (TextView) rootView.findViewById(R.id.tv_bindprice);

        iconImage = (DraweeView) rootView.findViewById(R.id.iv_icon);
        priceText = (TextView) rootView.findViewById(R.id.tv_goods_price);
        oldPriceText = (TextView) rootView.findViewById(R.id.tv_goods_oldprice);
        nameText = (TextView) rootView.findViewById(R.id.tv_goods_name);
        // Strike-through is applied once here, since every bound item shows its market price the
        // same way.
        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void bind(final Product product, final String fromDownline) {
        this.product = product;
        String imgUrl = product.getGoods_img();
        iconImage.setImage(imgUrl);
        //显示是否缺货
        int goodsNums = 0;
        // A missing or non-numeric goods_num leaves goodsNums at 0. So "abc" marks the item out of
        // stock just as "0" does, while "5" hides the centre tag.
        try {
            String dataNum = product.getGoods_num();
            goodsNums = Integer.valueOf(dataNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (goodsNums == 0) {
            centerTag.setVisibility(View.VISIBLE);
        } else {
            centerTag.setVisibility(View.GONE);
        }

        // 显示HOT或SALE或NEW
        int appTag = product.getApp_tag();
        int newGo = product.getNew_goods();
        // app_tag wins over new_goods: 1 shows HOT and 2 shows SALE. Only other values let
        // new_goods 1 show NEW; with none of these, both corner marks are hidden.
        if (appTag == 1) {
            leftBottomTag.setText(R.string.goodstag_hot);
            leftBottomTag.setBackgroundResource(R.drawable.goodstag_hot);
            leftBottomTag.setVisibility(View.VISIBLE);
        } else if (appTag == 2) {
            leftBottomTag.setText(R.string.goodstag_sale);
            leftBottomTag.setBackgroundResource(R.drawable.goodstag_promp);
            leftBottomTag.setVisibility(View.VISIBLE);
        } else if (newGo == 1) {
            leftBottomTag.setText(R.string.goodstag_new);
            leftBottomTag.setBackgroundResource(R.drawable.goodstag_new);
            leftBottomTag.setVisibility(View.VISIBLE);
        } else {
            leftBottomTag.setVisibility(View.GONE);
            topRightImage.setVisibility(View.GONE);
        }

        // 商品图片右上角的标识图
        String logo = product.getLogo();
        // A non-empty logo overrides the tag above: it shows the top-right image and hides the
        // bottom-left tag. So app_tag 2 with a logo ends up showing only the logo.
        if (TextUtils.isEmpty(logo)) {
            topRightImage.setVisibility(View.GONE);
        } else {
            topRightImage.setVisibility(View.VISIBLE);
            topRightImage.setImage(logo);
            leftBottomTag.setVisibility(View.GONE);
        }

        // 价格
        priceText.setText(context.getString(R.string.rmb) + product.getGoods_price());
        oldPriceText.setText(context.getString(R.string.rmb) + product.getMarket_price());
        String bindtype = product.getBindtype();
        // bindtype "2" and "3" show the bundle price, each with its own icon, in place of the
        // struck market price. Any other value, null included, shows the market price and the
        // plain title.
        if ("2".equals(bindtype)) {
            bindPriceLayout.setVisibility(View.VISIBLE);
            oldPriceText.setVisibility(View.GONE);
            bindPriceIcon.setImageResource(R.drawable.danjia_new_icon);
            bindPriceText.setText(context.getString(R.string.rmb) + product.getBindprice());
            int bindNum = product.getBind_num();
            // With bind_num 6, the title becomes a coloured "6件装 | " prefix followed by the title,
            // rendered through Html.fromHtml; 0 or less leaves the plain title.
            if (bindNum > 0) {
                String title = product.getGoods_title();
                String text = "<font color='#e61773'>" + bindNum + "件装" + " | " + "</font>" + title;
                nameText.setText(Html.fromHtml(text));
            } else {
                nameText.setText(product.getGoods_title());
            }

        } else if ("3".equals(bindtype)) {
            bindPriceLayout.setVisibility(View.VISIBLE);
            oldPriceText.setVisibility(View.GONE);
            bindPriceIcon.setImageResource(R.drawable.lisheng_new_icon);
            bindPriceText.setText(context.getString(R.string.rmb) + product.getBindprice());
            int bindNum = product.getBind_num();
            if (bindNum > 0) {
                String title = product.getGoods_title();
                String text = "<font color='#e61773'>" + bindNum + "件装" + " | " + "</font>" + title;
                nameText.setText(Html.fromHtml(text));
            } else {
                nameText.setText(product.getGoods_title());
            }

        } else {
            bindPriceLayout.setVisibility(View.GONE);
            oldPriceText.setVisibility(View.VISIBLE);
            nameText.setText(product.getGoods_title());
        }
        // 点击条目，查看商品详情
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The NBSEventTraceEngine enter and exit calls bracket the click handling.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(context, GoodsDetailsActivity.class);
                intent.putExtra("goodsId", product.getGoodsId());
                intent.putExtra("from_downline", fromDownline);
                context.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }
}
