/*
 * Lists recommended posts in a RecyclerView, followed by one extra footer row. Posts are bound by
 * RecommendViewHolder with the ZoneActionListener set through setActionListener, and the footer's
 * visibility follows the load state set through setState. setData replaces the list and addData
 * appends to it, and both redraw the whole list.
 */
package com.valvato.wzhouhui.modelZone.adapter;

import android.app.Activity;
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
import com.valvato.wzhouhui.modelZone.adapter.holder.RecommendViewHolder;
import com.valvato.wzhouhui.modelZone.adapter.holder.ZoneActionListener;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;

import java.util.ArrayList;

public class RecommendListAdapter extends RecyclerView.Adapter {

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Starts empty, so the count is 1, the footer only, before setData.
     */
    private ArrayList<RecommendData> data = new ArrayList<>();
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();
    private Context context;
    private Activity activity;
    private int state;
    private ZoneActionListener actionListener;

    public RecommendListAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Only states 1, 2 and 3 affect the footer: 1 shows it, while 2 and 3 hide it.
     */
    public void setState(int state) {
        this.state = state;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<RecommendData> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list object, which after setData is the caller's own list.
     */
    public void addData(ArrayList<RecommendData> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public ArrayList<RecommendData> getData() {
        return data;
    }

    @Override
    public int getItemViewType(int position) {

        // With posts, only position data.size() is the footer; with no posts, every position is a
        // footer. For example, with 10 posts, positions 0 to 9 are items and 10 is the footer.
        if (data!= null && data.size() > 0) {
            if (position == data.size()) {
                return TYPE_FOOTER;
            }
        } else {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        //初始化viewholder
        if (viewType == TYPE_FOOTER) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View rootView = inflater.inflate(R.layout.item_mine_message_fans_follow_root, parent, false);
            viewHolder = new FooterViewHolder(rootView);
        } else {

            LayoutInflater inflater = LayoutInflater.from(context);
            View rootView = inflater.inflate(R.layout.item_zone_recommend_recycle, parent, false);
            RelativeLayout recycleLayout = (RelativeLayout) rootView.findViewById(R.id.recycle_layout);
            // The strip's height is one eighth of the screen width minus 20dp. For example, a
            // 1080px screen at density 3 gives (1080 − 60) / 8 = 127 by integer division.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (AppContext.getApp().getScreenWidth() - DisplayUtils.dipToPx(context, 20.0F)) / 8);
            recycleLayout.setLayoutParams(param);
            RelativeLayout bigPicLayout = (RelativeLayout) rootView.findViewById(R.id.image_bigpic_layout);
            // The big-picture area is as tall as the screen is wide, so it is square when it fills
            // the width.
            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    AppContext.getApp().getScreenWidth());
            bigPicLayout.setLayoutParams(param2);
            //初始化
            viewHolder = new RecommendViewHolder(rootView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecommendViewHolder) {
            RecommendViewHolder recommendHolder = (RecommendViewHolder) holder;
            RecommendData recommendData = data.get(position);
            // The action listener is read at bind time, so setActionListener must be called before
            // rows bind for them to receive it.
            recommendHolder.bindData(context, recommendData, actionListener, position,0);
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // An empty list hides the footer whatever the state. States other than 1, 2 and 3
            // leave whatever visibility a recycled footer already had.
            if(data!=null&&data.size()==0)
                footerHolder.rootView.setVisibility(View.GONE);
            else {
                if (state == 1) {
                    footerHolder.rootView.setVisibility(View.VISIBLE);
                } else if (state == 3) {
                    footerHolder.rootView.setVisibility(View.GONE);
                } else if (state == 2) {
                    footerHolder.rootView.setVisibility(View.GONE);
                }
            }
        }

    }

    public void setActionListener(ZoneActionListener actionListener) {
        this.actionListener = actionListener;
    }


    @Override
    public int getItemCount() {
        // Always one more than the post count, for the footer; data must not be null here.
        return data.size()+1;
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        public FooterViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
        }
    }
}
