/*
 * Gives the MessageSummary lists their read-state access. The id and sta come straight from the
 * item, and marking read sets sta to "1", which leaves the "0" state that the base class treats as
 * unread. The class is package-private, so only adapters in this package extend it.
 */
package com.valvato.wzhouhui.model.mine.adapter;

import android.content.Context;

import com.valvato.wzhouhui.model.mine.bean.MessageSummary;

/**
 * 拼团消息和促销消息（MessageSummary）的列表
 */
abstract class SummaryMessageAdapter extends MessageListAdapter<MessageSummary> {

    SummaryMessageAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getId(MessageSummary item) {
        return item.getId();
    }

    @Override
    protected String getSta(MessageSummary item) {
        return item.getSta();
    }

    @Override
    protected void setRead(MessageSummary item) {
        item.setSta("1");
    }
}
