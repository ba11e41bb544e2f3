/*
 * Fills a row for a group-buy message from a MessageSummary: the sender's name, avatar, content
 * and time. Read-state handling comes from SummaryMessageAdapter and the base list.
 */
package com.valvato.wzhouhui.model.mine.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.valvato.wzhouhui.model.mine.bean.MessageSummary;

/**
 * 拼团消息（ctype 6）：发消息的人（昵称，没有时用用户名）、头像、内容和时间
 */
public class MessageGroupAdapter extends SummaryMessageAdapter {

    public MessageGroupAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(MessageHolder holder, MessageSummary item) {
        // The nickname is used when it is non-empty. A null or empty nickname falls back to the
        // username.
        holder.titleView.setText(TextUtils.isEmpty(item.getNickname()) ? item.getUsername() : item.getNickname());
        holder.contentView.setText(item.getContent());
        holder.timeView.setText(item.getAddTimeFriendly());
        showImage(holder.imageView, item.getAvatar());
    }
}
