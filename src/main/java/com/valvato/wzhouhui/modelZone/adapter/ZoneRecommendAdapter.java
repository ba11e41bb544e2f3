/*
 * Lists recommendation items from the list given to setRecommendList, always followed by one
 * placeholder row. The ZoneActionListener from setListener is handed to each item holder at bind
 * time. displayMode decides whether the placeholder row is visible. While the list is null the
 * adapter shows no rows at all.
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
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.modelZone.adapter.holder.PlaceholderViewHolder;
import com.valvato.wzhouhui.modelZone.adapter.holder.RecommendViewHolder;
import com.valvato.wzhouhui.modelZone.adapter.holder.ZoneActionListener;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;

import java.util.ArrayList;

public class ZoneRecommendAdapter extends RecyclerView.Adapter {
    private Context context;
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();
    private ArrayList<RecommendData> recommendList;
    private int displayMode;
    private ZoneActionListener listener;

    public ZoneRecommendAdapter(Context context, ArrayList<RecommendData> recommendList) {
        this.context = context;
    }

    public void setDisplayMode(int mode){
        displayMode = mode;
        notifyDataSetChanged();
    }

    /**
     * Stores the caller's list itself, so a later clearList empties the caller's list too.
     */
    public void setRecommendList(ArrayList<RecommendData> recommendlist){
        this.recommendList = recommendlist;
        notifyDataSetChanged();
    }
    public void clearList(){
        if(recommendList!=null)
            recommendList.clear();
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        //没有数据或最后一项时为2，代表占位项
        return recommendList == null || recommendList.size() <= 0 || position == recommendList.size() ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder baseHolder = null;
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_mine_message_fans_follow_root, parent, false);
            baseHolder = new PlaceholderViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_zone_recommend_recycle, parent, false);

            // Each new item view is sized here. The big picture area is as tall as the screen is
            // wide, and recycle_layout is one eighth of the screen width minus 20dp. For example,
            // on a 1080 pixel screen where 20dp is 60 pixels, integer division gives (1080 - 60) /
            // 8 = 127.
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.recycle_layout);
            RelativeLayout bigPicRelativeLayout = (RelativeLayout)view.findViewById(R.id.image_bigpic_layout);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppContext.getApp().getScreenWidth());
            bigPicRelativeLayout.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (AppContext.getApp().getScreenWidth() - CommonUtils.dipToPx(context,20.0F))/8);
            relativeLayout.setLayoutParams(layoutParams1);
            baseHolder = new RecommendViewHolder(view);
        }

        return baseHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof RecommendViewHolder) {
            RecommendViewHolder recommendViewHolder = (RecommendViewHolder) holder;
            RecommendData recommendData = recommendList.get(position);
            recommendViewHolder.bindData(context, recommendData,listener,position,2);
        }else if(holder instanceof PlaceholderViewHolder){
            PlaceholderViewHolder placeholderViewHolder = (PlaceholderViewHolder) holder;
            // An empty list hides the placeholder; otherwise mode 1 shows it and modes 2 and 3
            // hide it, while any other mode leaves the recycled view's visibility unchanged.
            if(recommendList!=null && recommendList.size() == 0){
                placeholderViewHolder.view.setVisibility(View.GONE);
            }else if(displayMode == 1){
                placeholderViewHolder.view.setVisibility(View.VISIBLE);
            }else if(displayMode == 3){
                placeholderViewHolder.view.setVisibility(View.GONE);
            }else if(displayMode == 2){
                placeholderViewHolder.view.setVisibility(View.GONE);
            }
        }

    }

    public void setListener(ZoneActionListener listener) {
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        // One extra row is counted for the placeholder, so an empty but non-null list still
        // returns 1.
        return recommendList == null ? 0 : recommendList.size()+1;
    }

}
