/*
 * Binds after-sale applications to item_after_sale rows, turns status codes into labels, and shows
 * the withdraw button only on status-1 rows. Withdraw taps go to the Listener with the row and its
 * item. Row taps start AfterSaleDetail for a result, and the screen passes the returned position
 * to refreshItem, so that row reads as withdrawn without a reload. setData swaps the whole list
 * and redraws.
 */
package com.valvato.wzhouhui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.AfterSaleDetail;
import com.valvato.wzhouhui.bean.AftersaleInfo;
import com.valvato.wzhouhui.logic.util.JsonUtils;

import java.util.ArrayList;

/**
 * 售后管理列表：每行一个售后申请（订单号、商品、类型、状态、金额、申请时间）。已申请（状态 1）的可撤销，
 * 交给 Listener；点一行打开退货进度（请求码 3，带 afterSaleId 和行号 position）
 */
public class AfterSaleAdapter extends BaseAdapter {

    public interface Listener {
        void onCancelApply(int position, AftersaleInfo aftersaleInfo);
    }

    private Context context;
    private ArrayList<AftersaleInfo> data;
    private Listener listener;

    public AfterSaleAdapter(Context context, ArrayList<AftersaleInfo> data, Listener listener) {
        this.context = context;
        // A null list becomes an empty one, so getCount and getView never meet null; setData keeps
        // the same rule.
        this.data = data == null ? new ArrayList<AftersaleInfo>() : data;
        this.listener = listener;
    }

    public void setData(ArrayList<AftersaleInfo> data) {
        this.data = data == null ? new ArrayList<AftersaleInfo>() : data;
        notifyDataSetChanged();
    }

    /** The application of the row was withdrawn on the detail screen. */
    public void refreshItem(int position) {
        // Positions outside the current list are ignored, for example one handed back after
        // setData has swapped in a shorter list.
        if (position >= 0 && position < data.size()) {
            // Status 4 is shown by statusText as withdrawn, and the withdraw button hides because
            // it only shows for status 1. This only changes the local item.
            data.get(position).setApply_status("4");
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null or unknown code gives an empty label, which also clears a recycled row's old text.
     */
    private static String statusText(String status) {
        if ("1".equals(status)) {
            return "已申请";
        } else if ("2".equals(status)) {
            return "已审核";
        } else if ("3".equals(status)) {
            return "已完成";
        } else if ("4".equals(status)) {
            return "已撤销";
        } else if ("5".equals(status)) {
            return "审核失败";
        }
        return "";
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_after_sale, parent, false);
        }
        // Final, so the click listeners below capture this row's item. In the binding lines, type
        // "2" reads as refund only; any other value, null included, reads as return and refund.
        final AftersaleInfo info = data.get(position);
        ((TextView) convertView.findViewById(R.id.as_order_sn)).setText("订单号：" + info.getOrderSn());
        ((TextView) convertView.findViewById(R.id.as_status)).setText(statusText(info.getApply_status()));
        ImageLoader.getInstance().displayImage(info.getGoods_img(), (ImageView) convertView.findViewById(R.id.as_goods_img));
        ((TextView) convertView.findViewById(R.id.as_goods_name)).setText(info.getGoods_name());
        ((TextView) convertView.findViewById(R.id.as_apply_type)).setText("2".equals(info.getApply_type()) ? "仅退款" : "退款退货");
        ((TextView) convertView.findViewById(R.id.as_money)).setText("￥" + info.getApply_money());
        String time = "";
        try {
            // create_time is parsed as a long. A null or non-numeric value throws, the error is
            // printed, and the time stays blank, which also clears the text a recycled row had.
            time = JsonUtils.formatTime(Long.valueOf(info.getCreate_time()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) convertView.findViewById(R.id.as_time)).setText(time);
        Button cancel = (Button) convertView.findViewById(R.id.as_cancel);
        // The button is hidden or shown on every bind, so a recycled row never keeps a withdraw
        // button from another status.
        cancel.setVisibility("1".equals(info.getApply_status()) ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelApply(position, info);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Activity to start the detail for a result under request
                // code 3, so the adapter must be built with an Activity.
                Intent intent = new Intent(context, AfterSaleDetail.class);
                intent.putExtra("afterSaleId", info.getAfterSaleId());
                intent.putExtra("position", position);
                ((Activity) context).startActivityForResult(intent, 3);
            }
        });
        return convertView;
    }
}
