/*
 * Fills a ListView with message-center entries, each showing a title, content, push time and an
 * icon chosen by message type. A tap reads the content: if it holds a bracketed part, the text
 * after the first opening bracket, minus closing brackets, opens in a web view. Otherwise the full
 * content goes to the message center screen. setMessages replaces the list and refreshes.
 */
package com.valvato.wzhouhui.modelPersonal.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.ui.mine.MessageCenterActvity;
import com.valvato.wzhouhui.modelPersonal.bean.MessageCenterBean;
import com.valvato.wzhouhui.support.network.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MessageAdapter extends BaseAdapter {

    Context context;

    ArrayList<MessageCenterBean> messages;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    public MessageAdapter(ArrayList<MessageCenterBean> messages, Context context) {
        this.context = context;
        this.messages = messages;
    }

    public void setMessages(ArrayList<MessageCenterBean> messages) {
        // Keeps the caller's list itself, and the click handler reads from whichever list is
        // current when tapped.
        this.messages = messages;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (messages == null ? 0 : messages.size());
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        // A new row view is inflated only when none is offered for reuse; the holder travels with
        // the view as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_message_center, null);
            holder = new MessageViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        // Views are looked up again on every call, reused rows included.
        holder.imageView = (ImageView) convertView.findViewById(R.id.iamge_message_center);
        holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
        holder.subtitleView = (TextView) convertView.findViewById(R.id.title_huodong);
        holder.timeView = (TextView) convertView.findViewById(R.id.time);

        final MessageCenterBean mcb = messages.get(position);

        // A null or empty title falls back to the programepublish string.
        holder.titleView.setText(
                TextUtils.isEmpty(mcb.getTitle()) ? context.getString(R.string.programepublish) : mcb.getTitle());
        // String.valueOf turns a null content into the text "null".
        holder.subtitleView.setText(String.valueOf(mcb.getContent()));

        // A time is written only when push_time is not empty, and it must then parse as a whole
        // number; it is formatted in the device's default locale.
        if (!StringUtils.isEmpty(mcb.getPush_time())) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // push time is given in seconds
            String date = simpleDateFormat.format(new Date(Long.valueOf(mcb.getPush_time()) * 1000));
            holder.timeView.setText(date);
        }

        // Type "1" gets the gonggao icon; any other value, null included, gets the huodong icon.
        if ("1".equals(mcb.getMessage_Type())) {
            holder.imageView.setBackgroundResource(R.drawable.gonggao_icon);
        } else {
            holder.imageView.setBackgroundResource(R.drawable.huodong_icon);
        }

        // A new listener is set on every call, so a click uses this row's current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = null;
                try {
                    content = messages.get(position).getContent();
                    // For "abc[def]" the substring gives "def]" and removing "]" gives "def";
                    // content without "[" becomes null.
                    if (content.contains("[")) {
                        content = content.substring(content.indexOf("[") + 1);
                        content = content.replace("]", "");
                    } else {
                        content = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    content = null;
                }
                if (!TextUtils.isEmpty(content)) {
                    Intent intent = new Intent(context.getApplicationContext(), WebViewActivity.class);
                    // Needed because the activity is started through the given context, which need
                    // not be an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", content);
                    intent.putExtra("title", "消息页面");
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context.getApplicationContext(), MessageCenterActvity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Passes the message's full original content, not the parsed text.
                    intent.putExtra("content", mcb.getContent());
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    static class MessageViewHolder {
        ImageView imageView;

        TextView titleView;
        TextView subtitleView;
        TextView timeView;
    }

}
