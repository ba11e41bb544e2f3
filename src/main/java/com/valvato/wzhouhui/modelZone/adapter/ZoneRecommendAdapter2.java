/*
 * Lists a feed of recommendation entries in a RecyclerView, mixing header entries, post entries
 * and one trailing footer that reflects a follow state. getItemViewType maps each position to a
 * type from the class of the stored object, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder hands the object to the matching holder. The footer is not stored in the list;
 * it is the extra position getItemCount adds past the last item, and setFollowState redraws it.
 */
package com.valvato.wzhouhui.modelZone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.modelZone.adapter.holder.FooterViewHolder;
import com.valvato.wzhouhui.modelZone.adapter.holder.RecommendHeadHolder;
import com.valvato.wzhouhui.modelZone.adapter.holder.RecommendViewHolder;
import com.valvato.wzhouhui.modelZone.adapter.holder.ZoneActionListener;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;
import com.valvato.wzhouhui.modelZone.bean.RecommendHead;

import java.io.Serializable;
import java.util.ArrayList;

public class ZoneRecommendAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The caller's list itself, not a copy, so clear() empties the caller's list as well.
     */
    private ArrayList<Serializable> items;
    /**
     * Passed to the footer on bind; setFollowState refreshes every row so the footer picks up the
     * new value.
     */
    private int followState;
    private ZoneActionListener listener;

    public ZoneRecommendAdapter2(Context context, ArrayList<Serializable> items) {
        this.items = items;
        this.context = context;
    }

    public void setFollowState(int state) {
        this.followState = state;
        notifyDataSetChanged();
    }

    public void clear() {
        if (null != items) items.clear();
        notifyDataSetChanged();
    }

    public void setListener(ZoneActionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null for a null list or any position outside it, which is how the footer position,
     * one past the end, is told apart.
     */
    public Serializable getItem(int position) {
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        // An empty or null list gives 0 rows, so no lone footer appears; 5 items give 6 rows, with
        // the footer at position 5.
        int count = items == null ? 0 : items.size();
        // one extra item for the footer
        return count > 0 ? (count + 1) : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a header, 2 a post, and 3 anything else, which covers the null footer position
        // and any other stored class.
        Serializable serializable = getItem(position);
        if (serializable != null) {
            if (serializable instanceof RecommendHead) {
                return 1;
            } else if (serializable instanceof RecommendData) {
                return 2;
            }
        }
        return 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1: {
                View head = LayoutInflater.from(context).inflate(R.layout.item_zone_recommend_head, parent, false);
                holder = new RecommendHeadHolder(context, head);
                break;
            }
            case 2: {
                View recommend = LayoutInflater.from(context).inflate(R.layout.item_zone_recommend_recycle, parent, false);
                RelativeLayout titleBar = (RelativeLayout) recommend.findViewById(R.id.recycle_layout);
                // Post rows get a title bar as tall as one avatar cell in LikeAvatarAdapter,
                // (screen width - 20 dp) / 8, and a square picture area as high as the screen is
                // wide.
                LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (AppContext.getApp().getScreenWidth() - DisplayUtils.dipToPx(context, 20)) / 8);
                titleBar.setLayoutParams(titleLP);
                RelativeLayout picLayout = (RelativeLayout) recommend.findViewById(R.id.image_bigpic_layout);
                LinearLayout.LayoutParams picLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppContext.getApp().getScreenWidth());
                picLayout.setLayoutParams(picLP);
                holder = new RecommendViewHolder(recommend);
                break;
            }
            case 3: {
                View footer = LayoutInflater.from(context).inflate(R.layout.item_mine_message_fans_follow_root, parent, false);
                holder = new FooterViewHolder(footer);
                break;
            }
            // View types come only from getItemViewType, which returns 1 to 3, so those types
            // never reach this branch and its null holder.
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecommendHeadHolder) {
            RecommendHeadHolder holderSelf = (RecommendHeadHolder) holder;
            holderSelf.bind((RecommendHead) getItem(position));
        } else if (holder instanceof RecommendViewHolder) {
            RecommendViewHolder itemHolder = (RecommendViewHolder) holder;
            RecommendData data = (RecommendData) getItem(position);
            // The shared listener is passed through so the post holder can report its actions back
            // to the host.
            itemHolder.bindData(context, data, listener, position, 0);
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder itemHolder = (FooterViewHolder) holder;
            itemHolder.setState(followState);
        }
    }
}
