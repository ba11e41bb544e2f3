/*
 * Binds an order's goods to item_apply_return_goods rows, each with an apply button. The Listener
 * gets only the row position and looks the goods up in its own list. The list is held rather than
 * copied, and null becomes an empty list.
 */
package com.valvato.wzhouhui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.bean.OrderGoodsBean;

import java.util.ArrayList;

/**
 * 申请售后页的订单商品：每行一件商品（货号、数量、小计）和“申请售后”按钮，按钮把行号交给 Listener
 */
public class OrderGoodsAdapter extends BaseAdapter {

    public interface Listener {
        void onApplyForReturn(int position);
    }

    private Context context;
    private ArrayList<OrderGoodsBean> goodsList;
    private String orderType;
    private Listener listener;

    public OrderGoodsAdapter(Context context, ArrayList<OrderGoodsBean> goodsList, String orderType, Listener listener) {
        this.context = context;
        this.goodsList = goodsList == null ? new ArrayList<OrderGoodsBean>() : goodsList;
        this.orderType = orderType;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_apply_return_goods, parent, false);
        }
        // Binding example: goodsId 12 with qty 2 reads "商品 12 × 2", and a sub_total of 99 reads
        // "￥99"; null parts print as "null".
        OrderGoodsBean goods = goodsList.get(position);
        ((TextView) convertView.findViewById(R.id.ar_goods)).setText("商品 " + goods.getGoodsId() + " × " + goods.getQty());
        ((TextView) convertView.findViewById(R.id.ar_price)).setText("￥" + goods.getSub_total());
        Button apply = (Button) convertView.findViewById(R.id.ar_apply);
        // The listener is set on every bind, so a recycled row reports the position it shows now.
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onApplyForReturn(position);
                }
            }
        });
        return convertView;
    }
}
