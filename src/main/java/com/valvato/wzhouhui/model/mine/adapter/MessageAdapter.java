/*
 * Lists one row per message category on the message centre's front page and opens that category's
 * screen when a row is tapped. It reuses MessageListAdapter's row holder and layout. Each row
 * shows the category title, the newest message's content and friendly time from its
 * MessageContent, and an unread badge. Types 4 and 5 open their own activities; every other type
 * opens MessageSecondActivity with the type as ctype.
 */
package com.valvato.wzhouhui.model.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.mine.activity.MessageSecondActivity;
import com.valvato.wzhouhui.model.mine.bean.MessageItem;
import com.valvato.wzhouhui.modelPersonal.MessageCenterXitongTongzhi;
import com.valvato.wzhouhui.modelPersonal.MessageFansFollowActivity;

import java.util.ArrayList;

/**
 * 消息中心首页：每类消息一行（标题、最新一条、时间、未读数）。点一行打开这类消息的列表：
 * 粉丝关注（ctype 4）和系统通知（ctype 5）有自己的页面，其他类型由 MessageSecondActivity 列出。
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageHolder> {
    /**
     * Compared with MessageItem.getType() in the click handler to choose the destination screen.
     */
    public static final int TYPE_FANS_FOLLOW = 4;
    public static final int TYPE_SYSTEM_NOTICE = 5;

    private Context context;
    /**
     * Stored by reference in setData, and getItemCount reads its size directly, so the list given
     * must not be null.
     */
    private ArrayList<MessageItem> items = new ArrayList<>();

    public MessageAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<MessageItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MessageListAdapter.MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageListAdapter.MessageHolder(
                LayoutInflater.from(context).inflate(R.layout.item_mine_message_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageListAdapter.MessageHolder holder, int position) {
        final MessageItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.contentView.setText(item.getContent().getContent());
        holder.timeView.setText(item.getContent().getAddTimeFriendly());
        // Front-page rows never show a picture, so the image view of the shared row layout is
        // hidden on every bind.
        holder.imageView.setVisibility(View.GONE);
        // The badge is hidden for a count of zero or less. A count of 3 shows "3". A count of 0
        // still sets the text to "0", but the badge stays hidden.
        holder.unreadView.setVisibility(item.getUnreadTotal() > 0 ? View.VISIBLE : View.GONE);
        holder.unreadView.setText(String.valueOf(item.getUnreadTotal()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Only the two types with their own screens take this branch; the nested
                // conditional then picks between the fans-and-follows screen and the system-notice
                // screen.
                if (item.getType() == TYPE_FANS_FOLLOW || item.getType() == TYPE_SYSTEM_NOTICE) {
                    intent = new Intent(context, item.getType() == TYPE_FANS_FOLLOW
                            ? MessageFansFollowActivity.class : MessageCenterXitongTongzhi.class);
                    // For these two screens the type goes out as a String under both "ctype" and
                    // "type", for example "4" for fans and follows.
                    intent.putExtra("ctype", String.valueOf(item.getType()));
                    intent.putExtra("type", String.valueOf(item.getType()));
                } else {
                    intent = new Intent(context, MessageSecondActivity.class);
                    // In this branch ctype is put as an int, not a String, so
                    // MessageSecondActivity has to read it with the int getter.
                    intent.putExtra("ctype", item.getType());
                }
                intent.putExtra("title", item.getTitle());
                // Started from the constructor's context. If that context is not an Activity,
                // Android requires FLAG_ACTIVITY_NEW_TASK on the intent.
                context.startActivity(intent);
            }
        });
    }
}
