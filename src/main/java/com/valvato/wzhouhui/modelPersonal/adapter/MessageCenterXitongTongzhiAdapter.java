/*
 * Drives a RecyclerView that lists system-notice messages and always adds one footer row after
 * them, whose visibility follows a load state. getItemCount reports the message count plus one,
 * getItemViewType marks message rows as type 1 and the footer as type 2, and onCreateViewHolder
 * and onBindViewHolder pick the holder and layout by that type. setMessages replaces the list,
 * addMessages appends to it, and setLoadState changes the footer state. Each of them calls
 * notifyDataSetChanged, so every row, footer included, is rebound.
 */
package com.valvato.wzhouhui.modelPersonal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.bean.MessageUserInfoBean;

import java.util.ArrayList;

public class MessageCenterXitongTongzhiAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<MessageUserInfoBean> messages = new ArrayList<>();
    private LOAD_STATE loadState;

    public MessageCenterXitongTongzhiAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Position equal to the list size is the footer, and an empty or null list yields only the
        // footer. Example: 3 messages give type 1 at positions 0 to 2 and type 2 at position 3.
        if (messages!=null && messages.size() > 0 && position != messages.size()) {
            return 1;
        }
        return 2;
    }

    public void setLoadState(LOAD_STATE loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    public void setMessages(ArrayList<MessageUserInfoBean> messages) {

        // Stores the caller's list reference, so a later addMessages appends into that same list
        // object.
        this.messages = messages;
        notifyDataSetChanged();

    }

    public void addMessages(ArrayList<MessageUserInfoBean> messages) {
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        if (viewType == 1) {
            View root = LayoutInflater.from(context).inflate(R.layout.tongzhi_item, parent, false);
            holder = new TongzhiViewHolder(root);
        } else {
            View root = LayoutInflater.from(context).inflate(R.layout.recycle_root_view, parent, false);
            holder = new LoadingViewHolder(root);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TongzhiViewHolder) {
            TongzhiViewHolder viewHolder = (TongzhiViewHolder) holder;
            MessageUserInfoBean user = messages.get(position);
            // The content string is parsed as HTML and shown twice, in the content view and in the
            // summary view.
            viewHolder.contentText.setText(Html.fromHtml(user.getContent()));
            viewHolder.timeText.setText(user.getAdd_time());
            viewHolder.summaryText.setText(Html.fromHtml(user.getContent()));
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder viewHolder = (LoadingViewHolder) holder;

            // An empty list hides the footer whatever the state, and otherwise only LOADING shows
            // it. If setLoadState was never called, loadState is null and no branch runs, so a
            // recycled footer keeps its previous visibility.
            if (messages != null && messages.size() == 0) {
                viewHolder.loadingView.setVisibility(View.GONE);
            } else if (loadState == LOAD_STATE.LOADING) {
                viewHolder.loadingView.setVisibility(View.VISIBLE);
            } else if (loadState == LOAD_STATE.LOAD_FAILED) {
                viewHolder.loadingView.setVisibility(View.GONE);
            } else if (loadState == LOAD_STATE.LOAD_END) {
                viewHolder.loadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer, so a null list still reports one row.
        return messages != null ? messages.size() + 1 : 1;
    }

    /**
     * text_1 shows the content, text_2 the summary and text_3 the time, as bound in
     * onBindViewHolder.
     */
    class TongzhiViewHolder extends RecyclerView.ViewHolder {

        TextView contentText;
        TextView timeText;
        TextView summaryText;

        public TongzhiViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.text_1);
            timeText = (TextView) itemView.findViewById(R.id.text_3);
            summaryText = (TextView) itemView.findViewById(R.id.text_2);
        }
    }

    /**
     * The footer has no child views, so the whole inflated root is what gets shown or hidden.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {

        View loadingView;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView;
        }
    }

    /**
     * Only LOADING makes the footer visible; LOAD_END and LOAD_FAILED both hide it.
     */
    public enum LOAD_STATE {

        LOADING, LOAD_END, LOAD_FAILED

    }

}
