/*
 * Fills system-message rows from a MessageDetail with only title, content and time.
 */
package com.valvato.wzhouhui.model.mine.adapter;

import android.content.Context;
import android.view.View;

import com.valvato.wzhouhui.model.mine.bean.MessageDetail;

/**
 * 系统消息（ctype 0）：标题、内容和时间
 */
public class SystemMessageAdapter extends DetailMessageAdapter {

    public SystemMessageAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(MessageHolder holder, MessageDetail item) {
        holder.titleView.setText(item.getTitle());
        holder.contentView.setText(item.getContent());
        holder.timeView.setText(item.getAddTimeFriendly());
        // The shared row layout has an image view, and system rows never use it, so it is hidden
        // on every bind.
        holder.imageView.setVisibility(View.GONE);
    }
}
