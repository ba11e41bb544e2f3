/*
 * Shows a ranking of users, each row with a rank badge, nickname, score and avatar, followed by
 * one footer row whose visibility follows the loading flag. Pages are appended with addBangItems
 * and the footer is toggled with setLoading, and both redraw the whole list. The hosting
 * RecommendBangActivity's getType picks the score label. Tapping a row opens that user's profile.
 */
package com.valvato.wzhouhui.modelZone.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.modelOthers.goods.adapter.FooterViewHolder;
import com.valvato.wzhouhui.modelPersonal.PersonZoneCenterActivity;
import com.valvato.wzhouhui.model.zone.activity.RecommendBangActivity;
import com.valvato.wzhouhui.modelZone.bean.RecommendBang;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class RecommendBangAdapter extends RecyclerView.Adapter {
    /**
     * View type codes; getItemViewType gives typeFooter only to the last position.
     */
    private final int typeItem = 1;
    private final int typeFooter = 2;

    private ArrayList<RecommendBang.Item> bangList;
    private LayoutInflater inflater;
    private RecommendBangActivity activity;
    private boolean loading;

    public RecommendBangAdapter(RecommendBangActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * The first call adopts the passed list object itself; later calls append into it, so that
     * first list grows as well.
     */
    public void addBangItems(ArrayList<RecommendBang.Item> items) {
        if (bangList == null) {
            bangList = items;
        } else {
            bangList.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Only the footer reads this flag, yet the whole list is redrawn.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    public RecommendBang.Item getBangItem(int position) {
        // Returns null for any position outside the list, including the footer's position.
        return bangList != null && (position >= 0 && position < bangList.size()) ? bangList.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 items getItemCount is 11, so positions 0 to 9 are items and 10 is the footer.
        return position < getItemCount() - 1 ? typeItem : typeFooter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case typeItem:
                View view = inflater.inflate(R.layout.item_zone_recommend_bang, parent, false);
                viewHolder = new BangViewHolder(view);
                break;
            case typeFooter:
                View foot = inflater.inflate(R.layout.item_order_list_foot, parent, false);
                viewHolder = new FooterViewHolder(activity, foot);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BangViewHolder) {
            BangViewHolder bangViewHolder = (BangViewHolder) holder;
            bangViewHolder.bind(getBangItem(position), position);
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.setItemVisible(loading);
        }
    }

    @Override
    public int getItemCount() {
        // An empty or missing list gives 0, so no footer shows until at least one item arrives.
        return bangList != null && bangList.size() > 0 ? bangList.size() + 1 : 0;
    }

    private class BangViewHolder extends RecyclerView.ViewHolder {
        private ImageView levelIcon;
        private TextView levelText;
        private TextView nicknameText;
        private TextView pointText;
        private TextView pointTipText;
        private DraweeView iconView;

        public BangViewHolder(View view) {
            super(view);
            levelIcon = (ImageView) view.findViewById(R.id.iv_lev);
            levelText = (TextView) view.findViewById(R.id.tv_lev);
            nicknameText = (TextView) view.findViewById(R.id.tv_nickname);
            pointText = (TextView) view.findViewById(R.id.tv_point);
            pointTipText = (TextView) view.findViewById(R.id.tv_pointtip);
            iconView = (DraweeView) view.findViewById(R.id.iv_icon);
        }

        /**
         * Each branch below sets background, badge and rank text explicitly, because a recycled
         * holder still carries what its last bind set.
         */
        public void bind(final RecommendBang.Item item, int position) {
            // The first three positions, 0 to 2, get the tinted background; every other row is
            // reset to white.
            if (position < 3) {
                itemView.setBackgroundColor(Color.parseColor("#FFF8F0"));
            } else {
                itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            // Type 0 uses the renqipoint label and type 1 the huoyuepoint label; any other type
            // keeps whatever label the view had.
            if (activity.getType() == 0) {
                pointTipText.setText(R.string.renqipoint);
            } else if (activity.getType() == 1) {
                pointTipText.setText(R.string.huoyuepoint);
            }
            // Positions 0, 1 and 2 show bang_rate1 to bang_rate3 with empty rank text. From
            // position 3 on, the badge is hidden but keeps its space and the text shows the
            // 1-based rank, so position 3 reads "4".
            if (position == 0) {
                levelIcon.setVisibility(View.VISIBLE);
                levelIcon.setImageResource(R.drawable.bang_rate1);
                levelText.setText("");
            } else if (position == 1) {
                levelIcon.setVisibility(View.VISIBLE);
                levelIcon.setImageResource(R.drawable.bang_rate2);
                levelText.setText("");
            } else if (position == 2) {
                levelIcon.setVisibility(View.VISIBLE);
                levelIcon.setImageResource(R.drawable.bang_rate3);
                levelText.setText("");
            } else {
                levelIcon.setVisibility(View.INVISIBLE);
                levelText.setText(String.valueOf(position + 1));
            }
            nicknameText.setText(item.getNickname());
            pointText.setText(String.valueOf(item.getFraction()));
            iconView.setImage(item.getAvatar());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Opens the profile with the user's uid and nickname as the "fid" and "name"
                    // extras.
                    Intent intent = new Intent(activity, PersonZoneCenterActivity.class);
                    intent.putExtra("fid", item.getUid());
                    intent.putExtra("name", item.getNickname());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }
}
