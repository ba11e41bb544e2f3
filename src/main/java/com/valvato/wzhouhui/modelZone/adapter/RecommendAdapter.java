/*
 * Shows a list of recommendation entries followed by one footer row that is always present, even
 * when there are no entries. setItems and clearItems change the list and refresh it, and
 * setFooterState decides whether the footer is shown. setClickListener supplies the listener
 * handed to each entry row when it binds. Entry rows are RecommendViewHolder views sized from the
 * screen width.
 */
package com.valvato.wzhouhui.modelZone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.modelZone.adapter.holder.PlaceholderViewHolder;
import com.valvato.wzhouhui.modelZone.adapter.holder.RecommendViewHolder;
import com.valvato.wzhouhui.modelZone.adapter.holder.ZoneActionListener;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;

import java.util.ArrayList;

public class RecommendAdapter extends RecyclerView.Adapter {
    private ArrayList<RecommendData> items = new ArrayList<RecommendData>();
    private SparseBooleanArray selected = new SparseBooleanArray();
    private Context mContext;
    private ZoneActionListener clickListener;
    /**
     * Footer state codes: 1 shows the footer, while 2 and 3 hide it.
     */
    private int footerState;

    public RecommendAdapter(Context context) {
        this.mContext = context;
    }

    public void setFooterState(int status) {
        footerState = status;
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<RecommendData> data) {
        // Keeps the caller's list itself, so a later clearItems empties that same list.
        this.items = data;
        notifyDataSetChanged();
    }

    public void clearItems(){
        if(items != null){
            items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is the footer, at position items.size() or as the only row when the list is empty
        // or null; every entry is type 1.
        if (items == null || items.size() <= 0 || position == items.size()) {
            return 2;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 2) {
            View mView = LayoutInflater.from(mContext).inflate(R.layout.item_mine_message_fans_follow_root, parent, false);
            holder = new PlaceholderViewHolder(mView);
        } else {
            View mView = LayoutInflater.from(mContext).inflate(R.layout.item_zone_recommend_recycle, parent, false);
            RelativeLayout recycleLayout = (RelativeLayout) mView.findViewById(R.id.recycle_layout);
            // The recycle_layout strip is one eighth of the screen width minus 20 dp tall, and the
            // big picture area is as tall as the screen is wide, which makes it square.
            int w = (AppContext.getApp().getScreenWidth() - DisplayUtils.dipToPx(mContext, 20)) / 8;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w);
            recycleLayout.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppContext.getApp().getScreenWidth());
            RelativeLayout bigPicRL = (RelativeLayout) mView.findViewById(R.id.image_bigpic_layout);
            bigPicRL.setLayoutParams(layoutParams2);

            holder = new RecommendViewHolder(mView);
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecommendViewHolder) {
            RecommendViewHolder myholder = (RecommendViewHolder) holder;
            RecommendData data = items.get(position);
            // Passes the current clickListener, so setClickListener must be called before rows
            // bind for them to get it.
            myholder.bindData(mContext, data, clickListener, position, 1);

        } else if (holder instanceof PlaceholderViewHolder) {
            PlaceholderViewHolder placeholderViewHolder = (PlaceholderViewHolder) holder;
            // The footer stays hidden for an empty list whatever the state. Any state value other
            // than 1, 2 or 3 leaves the visibility this view last had.
            if (items != null && items.size() == 0) {
                placeholderViewHolder.view.setVisibility(View.GONE);
            } else if (footerState == 1) {
                placeholderViewHolder.view.setVisibility(View.VISIBLE);
            } else if (footerState == 3) {
                placeholderViewHolder.view.setVisibility(View.GONE);
            } else if (footerState == 2) {
                placeholderViewHolder.view.setVisibility(View.GONE);
            }
        }
    }

    public void setClickListener(ZoneActionListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so a null list still yields that single row.
        return items != null ? items.size() + 1 : 1;
    }
}
