/*
 * Fills one cell of a horizontal hot or new goods strip from a BeanBrandZoneHeadItem and opens the
 * goods detail screen when tapped. Views are looked up once in the constructor. Each bind sets the
 * image, title, prices and sold tag, and replaces the click listener, so a recycled cell opens the
 * item it last showed.
 */
package com.valvato.wzhouhui.modelCategory.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelCategory.bean.BeanBrandZoneHeadItem;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class BrandZoneHeadItemHolder extends RecyclerView.ViewHolder {
	private Context context;
	private View itemView;
	private DraweeView iv_icon;
	private TextView tv_goods_name;
	private TextView tv_goods_price;
	private TextView tv_goods_oldprice;
	private TextView layout_goodstag_sold;
	private BeanBrandZoneHeadItem modelBrandZoneHeadItem;

	public BrandZoneHeadItemHolder(Context context, View itemView) {
		super(itemView);
		this.context = context;
		this.itemView = itemView;
		initViews();
	}

	private void initViews() {
		iv_icon = (DraweeView) itemView.findViewById(R.id.iv_icon);
		tv_goods_name = (TextView) itemView.findViewById(R.id.tv_goods_name);
		tv_goods_price = (TextView) itemView.findViewById(R.id.tv_goods_price);
		tv_goods_oldprice = (TextView) itemView.findViewById(R.id.tv_goods_oldprice);
		layout_goodstag_sold = (TextView) itemView.findViewById(R.id.layout_goodstag_sold);
		// The market price is drawn struck through for every item bound to this cell.
		tv_goods_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	}

	public void bind(final BeanBrandZoneHeadItem beanBrandZoneHeadItem) {
		this.modelBrandZoneHeadItem = beanBrandZoneHeadItem;
		String imageUrl = beanBrandZoneHeadItem.getIconUrl();
		iv_icon.setImage(imageUrl);
		tv_goods_name.setText(beanBrandZoneHeadItem.getGoods_title());
		tv_goods_price.setText(context.getString(R.string.rmb) + beanBrandZoneHeadItem.getGoods_price());
		tv_goods_oldprice.setText(context.getString(R.string.rmb) + beanBrandZoneHeadItem.getMarket_price());
		String goodsNum = beanBrandZoneHeadItem.getGoods_num();
		// The goods count is a string here, so the tag shows only for exactly "0"; "00", "" or
		// null hide it.
		layout_goodstag_sold.setVisibility("0".equals(goodsNum) ? View.VISIBLE : View.GONE);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Intent intent = new Intent(context, GoodsDetailsActivity.class);
				intent.putExtra("goodsId", beanBrandZoneHeadItem.getGoodsId());
				// CLEAR_TOP reuses an existing GoodsDetailsActivity in the task and finishes the
				// activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}
}
