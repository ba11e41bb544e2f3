/*
 * Shows an order as two scrollable text pages built on demand. instantiateItem writes page 0 from
 * the order's fields and goods list and page 1 from its progress steps. It adds a ScrollView to
 * the container and returns it as the page key, which isViewFromObject and destroyItem rely on.
 */
package com.valvato.wzhouhui.model.store.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvato.wzhouhui.model.store.bean.OrderDetail;
import com.valvato.wzhouhui.model.store.bean.OrderGoods;

/**
 * The two pages of a store order: its details (state, goods, amounts, address, store) and its progress.
 */
public class OrderPagerAdapter extends PagerAdapter {
    private final Context context;
    private final OrderDetail order;

    public OrderPagerAdapter(Context context, OrderDetail order) {
        this.context = context;
        this.order = order;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the ScrollView itself, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        StringBuilder sb = new StringBuilder();
        if (position == 0) {
            sb.append(order.statusText).append('\n').append(order.orderSn).append('\n').append(order.addTime).append('\n');
            sb.append(order.storeName).append(' ').append(order.storePhone).append('\n');
            for (OrderGoods goods : order.goodsList) {
                sb.append(goods.title).append(" x").append(goods.quantity).append(" ¥").append(goods.price).append('\n');
            }
            // The totals line reads goods amount plus shipping fee equals pay amount, as the order
            // gives them; nothing here checks the sum.
            sb.append("¥").append(order.goodsAmount).append(" + ¥").append(order.shippingFee).append(" = ¥")
                    .append(order.payAmount).append('\n');
            sb.append(order.consignee).append(' ').append(order.tel).append('\n').append(order.address).append('\n');
            sb.append(order.receivingTime).append('\n').append(order.postscript);
        } else {
            for (OrderDetail.Progress step : order.progress) {
                sb.append(step.time).append("  ").append(step.title).append('\n');
            }
        }
        ScrollView page = new ScrollView(context);
        TextView text = new TextView(context);
        // The padding is in pixels, so its size on screen changes with screen density.
        text.setPadding(32, 24, 32, 24);
        text.setText(sb.toString());
        page.addView(text);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the ScrollView added in instantiateItem; the page is built anew when it comes
        // back.
        container.removeView((View) object);
    }
}
