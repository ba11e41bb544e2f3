/*
 * Shows system notifications in a RecyclerView, one row per entry plus a trailing footer row whose
 * visibility follows a mode value. addUsers appends entries and clearUsers swaps in a new empty
 * list; both refresh the whole list.
 */
package com.valvato.wzhouhui.modelPersonal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.bean.MessageUserInfoBean;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Starts empty rather than null, so the footer row exists from the start.
     */
    private ArrayList<MessageUserInfoBean> users = new ArrayList<>();
    private int mode;

    public NotificationAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is the footer and type 1 an entry. With 3 entries, positions 0 to 2 are type 1
        // and position 3 is type 2. An empty list makes every position a footer.
        return (users == null || users.size() <= 0 || position == users.size() ? 2 : 1);
    }

    public void setMode(int mode) {
        // Read only when the footer is bound: 1 shows it, while 2 and 3 hide it.
        this.mode = mode;
        notifyDataSetChanged();
    }

    public void clearUsers() {
        users = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void addUsers(ArrayList<MessageUserInfoBean> users) {
        if (this.users == null) {
            this.users = new ArrayList<>();
        }

        this.users.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_mine_system_tongzhi, parent, false);
            holder = new NotificationItemHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.item_order_list_foot, parent, false);
            holder = new FooterHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NotificationItemHolder) {
            NotificationItemHolder h = (NotificationItemHolder) holder;
            MessageUserInfoBean item = users.get(position);
            // Title and content both show the entry's content parsed as HTML; an empty content
            // shows empty text.
            h.titleView.setText(TextUtils.isEmpty(item.getContent()) ? "" : Html.fromHtml(item.getContent()));
            h.timeView.setText(item.getAdd_time());
            h.contentView.setText(TextUtils.isEmpty(item.getContent())? "" : Html.fromHtml(item.getContent()));
        }else if(holder instanceof FooterHolder) {
            FooterHolder h = (FooterHolder) holder;
            // An empty list hides the footer whatever the mode; a mode other than 1, 2 or 3 leaves
            // the recycled footer's visibility as it was.
            if (users != null && users.size() == 0) {
                h.footerView.setVisibility(View.GONE);
            } else if (mode == 1) {
                h.footerView.setVisibility(View.VISIBLE);
            } else if (mode == 3) {
                h.footerView.setVisibility(View.GONE);
            } else if (mode == 2) {
                h.footerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One more than the entries, for the footer: 0 entries give 1 row.
        return users != null ? users.size() + 1 : 1;
    }

    class NotificationItemHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView contentView;

        public NotificationItemHolder(View itemView) {
            super(itemView);
            // text_1 holds the title, text_2 the content and text_3 the time.
            titleView = (TextView) itemView.findViewById(R.id.text_1);
            timeView = (TextView) itemView.findViewById(R.id.text_3);
            contentView = (TextView) itemView.findViewById(R.id.text_2);
        }

    }

    class FooterHolder extends RecyclerView.ViewHolder {

        View footerView;
        public FooterHolder(View itemView) {
            super(itemView);

            // The whole inflated footer layout is what gets shown or hidden.
            footerView = itemView;
        }
    }

}
