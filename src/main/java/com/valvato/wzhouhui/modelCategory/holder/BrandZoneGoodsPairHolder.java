/*
 * Renders one row of a brand-zone goods grid holding two goods side by side. Each cell is filled
 * from its own item with an image, prices, corner tags and an optional bundle price, and a tap on
 * it opens the goods detail screen. The constructor looks up and caches every child view once
 * through initViews, so bind only sets content. The two halves of bind run the same steps on
 * separate view sets, and each resets its own visibilities, so a recycled row takes on nothing
 * from its previous pair.
 */
package com.valvato.wzhouhui.modelCategory.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelCategory.bean.BeanBrandZoneItem;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class BrandZoneGoodsPairHolder extends RecyclerView.ViewHolder {
	private Context context;
	private View itemView;
	/**
	 * Whole-cell containers: made INVISIBLE for a missing item, and they carry the click listener
	 * that opens the detail screen.
	 */
	private RelativeLayout layout_goods_left;
	private RelativeLayout layout_goods_right;
	private DraweeView iv_icon_l;
	private DraweeView iv_icon_r;
	private TextView tv_goods_name_l;
	private TextView tv_goods_price_l;
	private TextView tv_goods_oldprice_l;
	private TextView tv_goods_name_r;
	private TextView tv_goods_price_r;
	private TextView tv_goods_oldprice_r;
	private BeanBrandZoneItem leftBrandZoneItem;
	private BeanBrandZoneItem rightBrandZoneItem;
	/**
	 * Center tags, shown only when the item's goods count is exactly zero.
	 */
	private View layout_goodstag_center_l, layout_goodstag_center_r;
	/**
	 * Lower-left text tags that show the hot, sale or new label; a non-empty logo hides them.
	 */
	private TextView layout_goodstag_lb_l, layout_goodstag_lb_r;
	/**
	 * Top-right image tags loaded from the item's logo URL.
	 */
	private DraweeView layout_goodstag_rt_l, layout_goodstag_rt_r;

	/**
	 * Bundle-price rows, shown only when bindtype is "2" or "3"; the struck-through market price
	 * is hidden while they are visible.
	 */
	private View layout_bindprice_l, layout_bindprice_r;
	private ImageView iv_bindprice_l, iv_bindprice_r;
	private TextView tv_bindprice_l, tv_bindprice_r;

	public BrandZoneGoodsPairHolder(Context context, View itemView) {
		super(itemView);
		this.context = context;
		this.itemView = itemView;
		initViews();

	}

	private void initViews() {
		layout_bindprice_l = itemView.findViewById(R.id.layout_bindprice_l);
		layout_bindprice_r = itemView.findViewById(R.id.layout_bindprice_r);
		iv_bindprice_l = (ImageView) itemView.findViewById(R.id.iv_bindprice_l);
		iv_bindprice_r = (ImageView) itemView.findViewById(R.id.iv_bindprice_r);


		iv_icon_l = (DraweeView) itemView.findViewById(R.id.iv_icon_l);
		iv_icon_r = (DraweeView) itemView.findViewById(R.id.iv_icon_r);

		//角标标签
		layout_goodstag_lb_l = (TextView) itemView.findViewById(R.id.layout_goodstag_lb_l);
		layout_goodstag_rt_l = (DraweeView) itemView.findViewById(R.id.layout_goodstag_rt_l);
		layout_goodstag_lb_r = (TextView) itemView.findViewById(R.id.layout_goodstag_lb_r);
		layout_goodstag_rt_r = (DraweeView) itemView.findViewById(R.id.layout_goodstag_rt_r);


		layout_goodstag_center_l = itemView.findViewById(R.id.layout_goodstag_center_l);
		layout_goodstag_center_r = itemView.findViewById(R.id.layout_goodstag_center_r);
		layout_goods_right = (RelativeLayout) itemView.findViewById(R.id.layout_goods_right);
		layout_goods_left = (RelativeLayout) itemView.findViewById(R.id.layout_goods_left);


		tv_goods_name_l = (TextView) itemView.findViewById(R.id.tv_goods_name_l);
		tv_goods_price_l = (TextView) itemView.findViewById(R.id.tv_goods_price_l);
		tv_goods_oldprice_l = (TextView) itemView.findViewById(R.id.tv_goods_oldprice_l);
		// The market price is drawn struck through, set once here so every later bind keeps the
		// effect.
		tv_goods_oldprice_l.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);


		tv_goods_name_r = (TextView) itemView.findViewById(R.id.tv_goods_name_r);
		tv_goods_price_r = (TextView) itemView.findViewById(R.id.tv_goods_price_r);
		tv_goods_oldprice_r = (TextView) itemView.findViewById(R.id.tv_goods_oldprice_r);

		tv_bindprice_l = (TextView) itemView.findViewById(R.id.tv_bindprice_l);
		tv_bindprice_r = (TextView) itemView.findViewById(R.id.tv_bindprice_r);

		tv_goods_oldprice_r.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	}

	/**
	 * Either argument may be null or an empty placeholder item. That cell is then made INVISIBLE
	 * rather than GONE, so it keeps its space in the layout, and none of its text, tags or
	 * listener is touched.
	 */
	public void bind(final BeanBrandZoneItem left, final BeanBrandZoneItem right) {
		leftBrandZoneItem = left;
		rightBrandZoneItem = right;

		if (left == null || left.isEmptyItem()) {
			layout_goods_left.setVisibility(View.INVISIBLE);

		} else {
			layout_goods_left.setVisibility(View.VISIBLE);
			// The listener captures the final parameter left, so a tap opens the item from the
			// latest bind; each bind replaces the previous listener.
			layout_goods_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);

					android.content.Intent mIntent = new android.content.Intent();
					mIntent.putExtra("goodsId", left.getGoodsId());
					mIntent.setClass(context, GoodsDetailsActivity.class);
					// With CLEAR_TOP, if a GoodsDetailsActivity is already in the task, the
					// activities above it are finished and that instance receives the intent
					// instead of a new one being stacked.
					mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(mIntent);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			String imageUrl = left.getGoodsImg();
			iv_icon_l.setImage(imageUrl);
			// Prices are the rmb string resource followed directly by the raw getter value, with
			// no formatting in this class; the market price is built the same way.
			tv_goods_price_l.setText(context.getString(R.string.rmb) + left.getGoods_price());
			tv_goods_oldprice_l.setText(context.getString(R.string.rmb) + left.getMarket_price());
			int g_num_l = left.getGoods_num();
			// For example, a count of 0 shows the center tag and a count of 3 hides it.
			layout_goodstag_center_l.setVisibility(g_num_l == 0 ? View.VISIBLE : View.GONE);

			int hot_goods2_l = left.getApp_tag();
			int new_goods_l = left.getNew_goods();
			// Tag precedence: app_tag 1 gives the hot tag and 2 gives the sale tag. Only when
			// app_tag is neither does new_goods 1 give the new tag; otherwise the tag is hidden.
			// For example, app_tag 2 with new_goods 1 shows sale.
			if (hot_goods2_l == 1) {
				layout_goodstag_lb_l.setText(R.string.goodstag_hot);
				layout_goodstag_lb_l.setBackgroundResource(R.drawable.goodstag_hot);
				layout_goodstag_lb_l.setVisibility(View.VISIBLE);
			} else if (hot_goods2_l == 2) {
				layout_goodstag_lb_l.setText(R.string.goodstag_sale);
				layout_goodstag_lb_l.setBackgroundResource(R.drawable.goodstag_promp);
				layout_goodstag_lb_l.setVisibility(View.VISIBLE);
			} else {
				if (new_goods_l == 1) {
					layout_goodstag_lb_l.setText(R.string.goodstag_new);
					layout_goodstag_lb_l.setBackgroundResource(R.drawable.goodstag_new);
					layout_goodstag_lb_l.setVisibility(View.VISIBLE);
				} else {
					layout_goodstag_lb_l.setVisibility(View.GONE);
				}
			}

			String logoUrl = left.getLogo();

			// This block must run after the tag choice above: a non-empty logo hides whatever
			// lower-left tag was just chosen. For example, app_tag 1 with a logo URL shows only
			// the logo image.
			if (TextUtils.isEmpty(logoUrl)) {
				layout_goodstag_rt_l.setVisibility(View.GONE);
			} else {
				layout_goodstag_rt_l.setVisibility(View.VISIBLE);
				layout_goodstag_lb_l.setVisibility(View.GONE);
				layout_goodstag_rt_l.setImage(left.getLogo());
			}

			//判断价格的类型
			String bindtype_l = left.getBindtype();
			// Bindtypes "2" and "3" differ only in the icon drawable. Calling equals on the
			// literal also handles a null bindtype, which falls through to the else branch.
			if ("2".equals(bindtype_l)) {
				layout_bindprice_l.setVisibility(View.VISIBLE);
				tv_goods_oldprice_l.setVisibility(View.GONE);
				iv_bindprice_l.setImageResource(R.drawable.danjia_new_icon);
				tv_bindprice_l.setText(context.getString(R.string.rmb) + left.getBindprice());

				int bind_num = left.getBind_num();
				// A positive bind_num puts a count segment, colored #e61773 through Html.fromHtml,
				// in front of the title. For example, 3 with title T gives that colored "3件装 | "
				// followed by T; 0 or less leaves the plain title.
				if (bind_num > 0) {
					String goods_title = left.getGoods_title();
					tv_goods_name_l.setText(Html.fromHtml("<font color='#e61773'>" + bind_num + "件装 | </font>" + goods_title));
				} else {
					tv_goods_name_l.setText(left.getGoods_title());
				}

			} else if ("3".equals(bindtype_l)) {
				layout_bindprice_l.setVisibility(View.VISIBLE);
				tv_goods_oldprice_l.setVisibility(View.GONE);
				iv_bindprice_l.setImageResource(R.drawable.lisheng_new_icon);
				tv_bindprice_l.setText(context.getString(R.string.rmb) + left.getBindprice());

				int bind_num = left.getBind_num();
				if (bind_num > 0) {
					String goods_title = left.getGoods_title();
					tv_goods_name_l.setText(Html.fromHtml("<font color='#e61773'>" + bind_num + "件装 | </font>" + goods_title));
				} else {
					tv_goods_name_l.setText(left.getGoods_title());
				}

			} else {
				// The else branch must restore both visibilities explicitly, because a recycled
				// holder may still show the bundle row and a hidden market price from an earlier
				// bundle item.
				layout_bindprice_l.setVisibility(View.GONE);
				tv_goods_oldprice_l.setVisibility(View.VISIBLE);
				tv_goods_name_l.setText(left.getGoods_title());
			}
		}

		// The right cell repeats the left cell's steps on its own views and bean.
		if (right == null || right.isEmptyItem()) {
			layout_goods_right.setVisibility(View.INVISIBLE);
		} else {
			layout_goods_right.setVisibility(View.VISIBLE);
			layout_goods_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					android.content.Intent mIntent2 = new android.content.Intent();
					mIntent2.putExtra("goodsId", right.getGoodsId());
					mIntent2.setClass(context, GoodsDetailsActivity.class);
					context.startActivity(mIntent2);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			String imageUrl = right.getGoodsImg();
			iv_icon_r.setImage(imageUrl);
			// This name is always overwritten by one of the bindtype branches below.
			tv_goods_name_r.setText(right.getGoods_title());
			tv_goods_price_r.setText(context.getString(R.string.rmb) + right.getGoods_price());
			tv_goods_oldprice_r.setText(context.getString(R.string.rmb) + right.getMarket_price());
			int g_num = right.getGoods_num();
			layout_goodstag_center_r.setVisibility(g_num == 0 ? View.VISIBLE : View.GONE);

			int hot_goods2 = right.getApp_tag();
			int new_goods = right.getNew_goods();
			if (hot_goods2 == 1) {
				layout_goodstag_lb_r.setText(R.string.goodstag_hot);
				layout_goodstag_lb_r.setBackgroundResource(R.drawable.goodstag_hot);
				layout_goodstag_lb_r.setVisibility(View.VISIBLE);
			} else if (hot_goods2 == 2) {
				layout_goodstag_lb_r.setText(R.string.goodstag_sale);
				layout_goodstag_lb_r.setBackgroundResource(R.drawable.goodstag_promp);
				layout_goodstag_lb_r.setVisibility(View.VISIBLE);
			} else {
				if (new_goods == 1) {
					layout_goodstag_lb_r.setText(R.string.goodstag_new);
					layout_goodstag_lb_r.setBackgroundResource(R.drawable.goodstag_new);
					layout_goodstag_lb_r.setVisibility(View.VISIBLE);
				} else {
					layout_goodstag_lb_r.setVisibility(View.GONE);
				}
			}

			String logoUrl = right.getLogo();

			if (TextUtils.isEmpty(logoUrl)) {
				layout_goodstag_rt_r.setVisibility(View.GONE);
			} else {
				layout_goodstag_rt_r.setVisibility(View.VISIBLE);
				// The same precedence as the left cell: a logo hides the lower-left tag chosen
				// just above.
				layout_goodstag_lb_r.setVisibility(View.GONE);
				layout_goodstag_rt_r.setImage(right.getLogo());
			}
			String bindtype_r = right.getBindtype();
			// The bindtype handling matches the left cell: "2" and "3" show the bundle row, and
			// any other value restores the market price.
			if ("2".equals(bindtype_r)) {
				layout_bindprice_r.setVisibility(View.VISIBLE);
				tv_goods_oldprice_r.setVisibility(View.GONE);
				iv_bindprice_r.setImageResource(R.drawable.danjia_new_icon);
				tv_bindprice_r.setText(context.getString(R.string.rmb) + right.getBindprice());

				int bind_num = right.getBind_num();
				if (bind_num > 0) {
					tv_goods_name_r.setText(Html.fromHtml("<font color='#e61773'>" + bind_num + "件装 | </font>" + right.getGoods_title()));
				} else {
					tv_goods_name_r.setText(right.getGoods_title());
				}

			} else if ("3".equals(bindtype_r)) {
				layout_bindprice_r.setVisibility(View.VISIBLE);
				tv_goods_oldprice_r.setVisibility(View.GONE);
				iv_bindprice_r.setImageResource(R.drawable.lisheng_new_icon);
				tv_bindprice_r.setText(context.getString(R.string.rmb) + right.getBindprice());

				int bind_num = right.getBind_num();
				if (bind_num > 0) {
					tv_goods_name_r.setText(Html.fromHtml("<font color='#e61773'>" + bind_num + "件装 | </font>" + right.getGoods_title()));
				} else {
					tv_goods_name_r.setText(right.getGoods_title());
				}

			} else {
				layout_bindprice_r.setVisibility(View.GONE);
				tv_goods_oldprice_r.setVisibility(View.VISIBLE);
				tv_goods_name_r.setText(right.getGoods_title());
			}
		}
	}
}
