/*
 * Fits MessageDetail into MessageListAdapter by supplying each item's id and sta, and marks an
 * item read by writing "1" into sta. The class stays abstract, so a subclass adds the rest.
 */
package com.valvato.wzhouhui.model.mine.adapter;

import android.content.Context;

import com.valvato.wzhouhui.model.mine.bean.MessageDetail;

/**
 * 系统消息和订单消息（MessageDetail）的列表
 */
abstract class DetailMessageAdapter extends MessageListAdapter<MessageDetail> {

    DetailMessageAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getId(MessageDetail item) {
        return item.getId();
    }

    @Override
    protected String getSta(MessageDetail item) {
        return item.getSta();
    }

    @Override
    protected void setRead(MessageDetail item) {
        item.setSta("1");
    }
}
