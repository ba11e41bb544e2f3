/*
 * Fills order-message rows from a MessageDetail. The content block is built from the message text
 * plus the order number, amount and carrier, each added only when present. The row also shows the
 * title, friendly time and product picture.
 */
package com.valvato.wzhouhui.model.mine.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.valvato.wzhouhui.model.mine.bean.MessageDetail;

/**
 * 订单消息（ctype 1、2、3）：标题、内容、订单号、金额和快递，商品图片
 */
public class OrderMessageAdapter extends DetailMessageAdapter {

    public OrderMessageAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(MessageHolder holder, MessageDetail item) {
        holder.titleView.setText(item.getTitle());
        // Each extra field goes on its own line and only when it is non-empty. For example, order
        // id "A1" and money "9.90" with no carrier add "\n订单号：A1\n金额：￥9.90" after the text.
        StringBuilder content = new StringBuilder(item.getContent());
        if (!TextUtils.isEmpty(item.getOrderId())) {
            content.append("\n订单号：").append(item.getOrderId());
        }
        if (!TextUtils.isEmpty(item.getMoney())) {
            content.append("\n金额：￥").append(item.getMoney());
        }
        if (!TextUtils.isEmpty(item.getShippingName())) {
            content.append("\n快递：").append(item.getShippingName());
        }
        holder.contentView.setText(content);
        holder.timeView.setText(item.getAddTimeFriendly());
        showImage(holder.imageView, item.getImage());
    }
}
