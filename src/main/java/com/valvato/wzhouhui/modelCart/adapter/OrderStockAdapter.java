/*
 * Binds the goods of one stock order to list rows, one row per entry in the order's goods list,
 * reusing rows through a holder kept in the plain view tag. Each row shows the tag-prefixed name,
 * price, quantity and image. For certain order statuses it also shows the item's after-sale status
 * name as a remark. Tapping any row opens OrderDetailsActivity for the whole order, passing the
 * order under the "data" extra and expecting a result with request code 0.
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
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.modelCart.bean.OrderBeanStockGoods;
import com.valvato.wzhouhui.model.mine.activity.OrderDetailsActivity;
import com.valvato.wzhouhui.modelPersonal.bean.OrderBeanStock;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class OrderStockAdapter extends BaseAdapter {
    private OrderBeanStock orderStock;
    private ArrayList<OrderBeanStockGoods> goodsList;
    private Activity activity;
    private int orderStatus;

    /**
     * The goods list and status are read once here, so orderStock must be non-null. Binding uses
     * these captured values rather than re-reading the order.
     */
    public OrderStockAdapter(Activity activity, OrderBeanStock orderStock){
        this.orderStock = orderStock;
        this.goodsList = orderStock.getOrderBeanStockGoodses();
        this.activity=activity;
        this.orderStatus = orderStock.getOrder_status();

    }
    @Override
    public int getCount() {
        // A null goods list yields zero rows, so getView is then never asked for a position.
        return goodsList==null?0: goodsList.size();
    }

    public OrderBeanStockGoods getGoods(int position){
        return goodsList.get(position);
    }
    @Override
    public Object getItem(int position) {
        return getGoods(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final  int position, View convertView, ViewGroup parent) {
        OrderStockViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_order_oneitem, null);
            viewHolder = new OrderStockViewHolder();
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.number = (TextView) convertView.findViewById(R.id.number);
            viewHolder.remark = (TextView) convertView.findViewById(R.id.tv_remark);
            viewHolder.image = (DraweeView) convertView.findViewById(R.id.imageforgoodsitem);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderStockViewHolder) convertView.getTag();
        }
        OrderBeanStockGoods goods = getGoods(position);

        // Same labelling as the order goods list: null or empty tag strings are skipped, and each
        // remaining tag is wrapped in 【】 before the colored font element.
        ArrayList<String> tags = goods.getTags();
        String contentTips = "";
        if (tags!=null){
            StringBuilder tagBuilder = new StringBuilder();
            for (String tag:tags) {
                if (!TextUtils.isEmpty(tag)){
                    tagBuilder.append("【").append(tag).append("】");
                }
            }
            contentTips = tagBuilder.toString();
        }
        String content;
        if (TextUtils.isEmpty(contentTips)){
            content = goods.getGoods_name();
        }else {
            content = "<font color='#e61773'>" + contentTips +"</font>"+ goods.getGoods_name();
        }
        viewHolder.content.setText(Html.fromHtml(content));

        // The rmb prefix is joined with the raw price value, unformatted.
        viewHolder.price.setText(activity.getString(R.string.rmb)+ goods.getGoods_price());
        viewHolder.number.setText("X" + String.valueOf( goods.getGoods_number()));
        viewHolder.image.setImage(goods.getGoods_img());

        // The remark can appear only for these order statuses. Within them, apply status 0 hides
        // it; any other status shows apply_status_name when it is non-empty and hides the remark
        // otherwise.
        switch (orderStatus) {
            case 3:
            case 4:
            case 5:
            case 9:
            case 10:
                int status = goods.getApply_status();
                if (status == 0) {
                    viewHolder.remark.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(goods.getApply_status_name())) {
                    viewHolder.remark.setVisibility(View.VISIBLE);
                    viewHolder.remark.setText(goods.getApply_status_name());
                } else {
                    viewHolder.remark.setVisibility(View.GONE);
                }
                break;
            default:
                viewHolder.remark.setVisibility(View.GONE);
                break;
        }
        // Every row opens the same order. startActivityForResult is used, so the hosting
        // activity's onActivityResult receives request code 0 when the details screen returns.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(activity,OrderDetailsActivity.class);
                intent.putExtra("data",orderStock);
                activity.startActivityForResult(intent,0);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        return convertView;
    }
    /**
     * Caches the five views of the item layout; it is created only when a new row is inflated.
     */
    static class OrderStockViewHolder {
        private TextView content;
        private TextView price;
        private TextView number;
        private TextView remark;
        private DraweeView image;
    }
}
