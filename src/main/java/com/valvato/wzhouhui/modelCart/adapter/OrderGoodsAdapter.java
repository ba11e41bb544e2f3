/*
 * Supplies one ListView row per goods item of an order, keeping each inflated row's view lookups
 * in a holder stored as a keyed view tag. Every getView call resets the logistics row. It then
 * fills the name (with highlighted tag labels), price, quantity, image and stock label, and
 * decides whether to show the logistics row and the after-sale button. Clicks go to the hosting
 * OrderDetailsActivity: the row opens goods details, and the logistics row opens
 * LogisticsActivity. The after-sale button calls applyReturn, openAfterDetail or
 * openRefundLogistics, chosen by the item's apply status.
 */
package com.valvato.wzhouhui.modelCart.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.model.cart.bean.GoodsItem;
import com.valvato.wzhouhui.model.cart.bean.GoodsTag;
import com.valvato.wzhouhui.model.cart.bean.OrderDetail;
import com.valvato.wzhouhui.model.mine.activity.LogisticsActivity;
import com.valvato.wzhouhui.model.mine.activity.OrderDetailsActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

/**
 * Lists the goods of one order on the order details screen. The constructor's orderStatus controls
 * the logistics row, while orderInfo.orderStatus controls the after-sale button.
 */
public class OrderGoodsAdapter extends BaseAdapter {
    /**
     * May be null. getCount then reports zero rows, but getGoods and getView index it directly, so
     * they are only safe for positions below getCount.
     */
    ArrayList<GoodsItem> goodsList;
    /**
     * Kept as the concrete OrderDetailsActivity because the after-sale listeners call its
     * applyReturn, openAfterDetail and openRefundLogistics methods.
     */
    OrderDetailsActivity activity;
    OrderDetail orderInfo;
    int orderStatus;
    /**
     * When true, the logistics row stays hidden for every item, whatever the status or shipping
     * data.
     */
    private boolean hideLogistics;

    public OrderGoodsAdapter(ArrayList<GoodsItem> goodsList, OrderDetailsActivity activity, int orderStatus, OrderDetail orderInfoBean, boolean hideLogistics) {
        this.goodsList = goodsList;
        this.activity = activity;
        this.orderStatus = orderStatus;
        this.orderInfo = orderInfoBean;
        this.hideLogistics = hideLogistics;
    }

    @Override
    public int getCount() {
        return goodsList == null ? 0 : goodsList.size();
    }

    /**
     * Indexes the list directly, so a null list or an out-of-range position throws; the after-sale
     * listeners also use it to fetch the item when clicked.
     */
    public GoodsItem getGoods(int position) {
        return goodsList.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getGoods(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and are not stable when the
        // list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderGoodsViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with a null parent means the item layout's root layout parameters are not
            // resolved against the list.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_order_wuliu_normal, null);
            viewHolder = new OrderGoodsViewHolder();
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.contentTips = (TextView) convertView.findViewById(R.id.content_tishi);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.number = (TextView) convertView.findViewById(R.id.number);
            viewHolder.afterSaleButton = (TextView) convertView.findViewById(R.id.tv_aftersale);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.imageforgoodsitem);
            viewHolder.stockText = (TextView) convertView.findViewById(R.id.baoshuitext);
            viewHolder.logisticsLayout = convertView.findViewById(R.id.wuliulayout);
            viewHolder.logisticsButton = convertView.findViewById(R.id.wiliuchakan_button);
            viewHolder.logisticsNo = (TextView) convertView.findViewById(R.id.wuliudanhao);
            viewHolder.courierName = (TextView) convertView.findViewById(R.id.kuaidimingcheng);
            // The holder is stored under a resource-id key rather than the plain tag, so it must
            // be read back with the same key below.
            convertView.setTag(R.id.imageforgoodsitem, viewHolder);
        } else {
            viewHolder = (OrderGoodsViewHolder) convertView.getTag(R.id.imageforgoodsitem);
        }
        // A recycled row may still show the logistics row from its previous item, so it is hidden
        // before binding and shown again only if the checks below pass.
        viewHolder.logisticsLayout.setVisibility(View.GONE);

        final GoodsItem goods = goodsList.get(position);

        // The price is the rmb string resource followed by the raw goodsPrice value, with no
        // number formatting.
        viewHolder.price.setText(activity.getString(R.string.rmb)+goods.goodsPrice);
        viewHolder.number.setText("X" + goods.goodsNumber);

        // Each non-null tag with a non-empty name is wrapped in 【】, so tags "A", "" and "B" give
        // "【A】【B】". A null list or all-empty names leaves contentTips empty.
        ArrayList<GoodsTag> tags = goods.tags;
        String contentTips = "";
        if (tags != null) {
            StringBuilder tagBuilder = new StringBuilder();
            for (GoodsTag tag : tags) {
                if (tag != null && !TextUtils.isEmpty(tag.name)) {
                    tagBuilder.append("【").append(tag.name).append("】");
                }
            }
            contentTips = tagBuilder.toString();
        }
        String content;
        if (TextUtils.isEmpty(contentTips)) {
            content = goods.goodsName;
        } else {
            // The tag labels are put in a font element so Html.fromHtml colours them ahead of the
            // name. goodsName is parsed as HTML in both branches, so markup in a name is
            // interpreted.
            content = "<font color='#e61773'>" + contentTips + "</font>" + goods.goodsName;
        }
        viewHolder.content.setText(Html.fromHtml(content));

        // An image load is started only when a URL is present; a failed load shows empty_photo.
        if (!TextUtils.isEmpty(goods.goodsImg)) {
            Glide.with((Activity) activity).load(goods.goodsImg)
                    .error(R.drawable.empty_photo).into(viewHolder.image);
        }

        if (TextUtils.isEmpty(goods.stockName)) {
            viewHolder.stockText.setVisibility(View.GONE);
        } else {
            viewHolder.stockText.setText(goods.stockName);
            viewHolder.stockText.setVisibility(View.VISIBLE);
        }

        // Uses the constructor's orderStatus, from 3 up to 10 inclusive, and both shipping fields
        // must be non-empty. For example, status 11 hides the row even when a shipping number
        // exists.
        boolean canShowLogistics = orderStatus >= 3 && orderStatus < 11
                && !TextUtils.isEmpty(goods.shippingNo)
                && !TextUtils.isEmpty(goods.shippingName);

        if (!hideLogistics && canShowLogistics) {
            viewHolder.logisticsLayout.setVisibility(View.VISIBLE);
            viewHolder.logisticsNo.setText("物流单号:" + goods.shippingNo);
            viewHolder.courierName.setText(String.valueOf(goods.shippingName));
            // A new listener is set on every bind, replacing the one from the row's previous item
            // so the captured goods matches this position.
            viewHolder.logisticsLayout.setOnClickListener(new View.OnClickListener() { //点击事件 进入物流查看页面
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Any failure to start the logistics screen is caught and printed, so the
                    // click cannot crash the list.
                    try {
                        Intent intent = new Intent(activity, LogisticsActivity.class);
                        intent.putExtra("orderId", orderInfo.orderId);
                        intent.putExtra("shippingNo", goods.shippingNo);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            viewHolder.logisticsLayout.setVisibility(View.GONE);
        }
        // The whole row opens goods details with this item's id. It is rebound every time, so a
        // recycled row never opens the previous item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(activity, GoodsDetailsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("goodsId", goods.getGoodsId());
                activity.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        //<-----------------退款标签------------------>
        //售后按钮，按申请状态绑定点击事件
        switch (orderInfo.orderStatus) {
            // Only these values of orderInfo.orderStatus can show the after-sale button; every
            // other value hides it in the default branch.
            case 3:
            case 4:
            case 5:
            case 9:
            case 10:
                // The button needs a non-empty applyStatusName as its label. applyStatus then
                // picks the handler: 0 leads to applyReturn, 1 to 6 and 8 to openAfterDetail, 7 to
                // openRefundLogistics, and any other value hides the button.
                if (!TextUtils.isEmpty(goods.applyStatusName)) {
                    viewHolder.afterSaleButton.setVisibility(View.VISIBLE);
                    viewHolder.afterSaleButton.setText(goods.applyStatusName);
                    switch (goods.applyStatus) {
                        case 0:
                            viewHolder.afterSaleButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NBSEventTraceEngine.onClickEventEnter(v, this);
                                    // The item is read from the list at click time, so whatever
                                    // the list holds at this position then is passed along with
                                    // the order.
                                    activity.applyReturn(orderInfo, getGoods(position));
                                    NBSEventTraceEngine.onClickEventExit();
                                }
                            });
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 8:
                            viewHolder.afterSaleButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NBSEventTraceEngine.onClickEventEnter(v, this);
                                    activity.openAfterDetail(orderInfo, getGoods(position));
                                    NBSEventTraceEngine.onClickEventExit();
                                }
                            });

                            break;
                        case 7:
                            viewHolder.afterSaleButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NBSEventTraceEngine.onClickEventEnter(v, this);
                                    activity.openRefundLogistics(orderInfo, getGoods(position));
                                    NBSEventTraceEngine.onClickEventExit();
                                }
                            });
                            break;
                        //其它申请状态，隐藏售后控件
                        default:
                            viewHolder.afterSaleButton.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    viewHolder.afterSaleButton.setVisibility(View.GONE);
                }
                break;
            default:
                viewHolder.afterSaleButton.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

    /**
     * Holds the view references found once per inflated row, so rebinding a recycled row does no
     * further findViewById calls.
     */
    static class OrderGoodsViewHolder {
        TextView content;
        TextView contentTips;

        TextView price;
        TextView number;
        TextView afterSaleButton;
        ImageView image;
        TextView stockText;

        View logisticsLayout;
        View logisticsButton;
        TextView logisticsNo;
        TextView courierName;
    }
}
