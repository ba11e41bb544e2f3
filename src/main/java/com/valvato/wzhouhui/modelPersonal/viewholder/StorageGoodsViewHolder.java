/*
 * Fills one goods item and opens the goods detail screen when the item is tapped. bind loads the
 * image and decides the sold-out or off-sale overlay. It picks at most one corner tag (hot, then
 * promotion, then new), sets the name and both prices, and lets a logo image replace the tag.
 */
package com.valvato.wzhouhui.modelPersonal.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelPersonal.bean.BeanStorageGoods;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 商品列表项ViewHolder
 */
public class StorageGoodsViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private View rootView;
    private DraweeView iconView;
    private DraweeView logoView;
    private TextView soldOutView;
    private TextView tagView;
    private TextView priceView;
    private TextView oldPriceView;
    private TextView nameView;
    private BeanStorageGoods goods;

    public StorageGoodsViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        rootView = itemView;
        bindViews();
    }

    /**
     * The strike-through flag is set once here, because the same view object is kept across binds.
     */
    private void bindViews() {
        logoView = (DraweeView) rootView.findViewById(R.id.iv_topright);
        tagView = (TextView) rootView.findViewById(R.id.iv_leftbottom);
        soldOutView = (TextView) rootView.findViewById(R.id.iv_center);
        iconView = (DraweeView) rootView.findViewById(R.id.iv_icon);
        priceView = (TextView) rootView.findViewById(R.id.tv_goods_price);
        oldPriceView = (TextView) rootView.findViewById(R.id.tv_goods_oldprice);
        nameView = (TextView) rootView.findViewById(R.id.tv_goods_name);
        //设置中划线
        oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
    }

    public void bind(final BeanStorageGoods goods) {
        this.goods = goods;
        String url = goods.getIconUrl();
        iconView.setImage(url);
        int hot = goods.getApp_tag();//hot = 0 没有  hot=1 热销   hot=2 促销
        int isNew = goods.getNew_goods();//1：是0：否
        // The off-sale check below runs second and wins: an item with is_on_sale "0" shows the
        // overlay with the off-sale text even when goods_num is non-zero.
        if (goods.getGoods_num() == 0) {//商品是否缺货，0标识缺货
            soldOutView.setVisibility(View.VISIBLE);
        } else {
            soldOutView.setVisibility(View.GONE);
        }
        if ("0".equals(goods.getIs_on_sale())) {//0表示该商品未上架（下架）
            soldOutView.setText(context.getString(R.string.goodstag_no_sale));
            soldOutView.setVisibility(View.VISIBLE);
        }


        // Priority is hot, then promotion, then new. app_tag 1 with new_goods 1 shows only the hot
        // tag, and app_tag 0 with new_goods 1 shows the new tag.
        if (hot == 1) {
            tagView.setText(R.string.goodstag_hot);
            tagView.setBackgroundResource(R.drawable.goodstag_hot);
            tagView.setVisibility(View.VISIBLE);
        } else if (hot == 2) {
            tagView.setText(R.string.goodstag_sale);
            tagView.setBackgroundResource(R.drawable.goodstag_promp);
            tagView.setVisibility(View.VISIBLE);
        } else if (isNew == 1) {
            tagView.setText(R.string.goodstag_new);
            tagView.setBackgroundResource(R.drawable.goodstag_new);
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }
        nameView.setText(goods.getGoods_title());
        priceView.setText(context.getString(R.string.rmb) + String.valueOf(goods.getGoods_price()));
        oldPriceView.setText(context.getString(R.string.rmb) + String.valueOf(goods.getMarket_price()));

        //右上角标志
        if (TextUtils.isEmpty(goods.getLogo())) {
            logoView.setVisibility(View.GONE);
        } else {
            logoView.setVisibility(View.VISIBLE);
            logoView.setImage(goods.getLogo());
            tagView.setVisibility(View.GONE);//不显示角标
        }

        // The listener is replaced on every bind and reads the goods passed to this call, so a tap
        // opens the details of the item currently shown.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(context, GoodsDetailsActivity.class);
                intent.putExtra("goodsId", goods.getGoodsId());
                context.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }
}
