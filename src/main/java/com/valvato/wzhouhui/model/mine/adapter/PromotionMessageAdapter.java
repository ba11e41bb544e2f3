/*
 * Fills promotion-message rows from a MessageSummary with title, content, time and the message
 * picture. The picture is hidden when there is no address.
 */
package com.valvato.wzhouhui.model.mine.adapter;

import android.content.Context;

import com.valvato.wzhouhui.model.mine.bean.MessageSummary;

/**
 * 促销消息（ctype 7）：标题、图片、内容和时间
 */
public class PromotionMessageAdapter extends SummaryMessageAdapter {

    public PromotionMessageAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(MessageHolder holder, MessageSummary item) {
        holder.titleView.setText(item.getTitle());
        holder.contentView.setText(item.getContent());
        holder.timeView.setText(item.getAddTimeFriendly());
        showImage(holder.imageView, item.getImage());
    }
}
