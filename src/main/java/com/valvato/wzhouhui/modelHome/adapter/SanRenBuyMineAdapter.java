/*
 * Shows the signed-in user's group-buy entries as RecyclerView rows. Each row shows prices, a
 * title, a description and a product image, and tapping the row opens the goods detail screen. The
 * caller hands in the whole list through setMines, which redraws every row. For each row,
 * onBindViewHolder reads the entry's bean and picks the corner tag, button text and colors from
 * its numeric status. It also swaps the image placeholder background for a transparent one once
 * the image has loaded. The holder looks up its child views once, when it is created, and later
 * binds reuse them.
 */
package com.valvato.wzhouhui.modelHome.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.model.home.activity.SanRenBuyDetailsActivity;
import com.valvato.wzhouhui.modelHome.bean.BeanSanRenBuyMine;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class SanRenBuyMineAdapter extends RecyclerView.Adapter {
    /**
     * Rows come from this list. setMines replaces it with the caller's own list object rather than
     * a copy, and getItemCount treats null as zero rows.
     */
    private ArrayList<BeanSanRenBuyMine> mines;
    /**
     * Despite its name this is the Context. It is used to inflate rows, read string and color
     * resources, and start the detail activity.
     */
    private Context mineList;

    public SanRenBuyMineAdapter(Context context) {
        this.mineList = context;
        mines = new ArrayList<BeanSanRenBuyMine>();
    }

    /**
     * Stores the given list as is and redraws every row. If the caller changes the list later, the
     * change shows only after another notify.
     */
    public void setMines(ArrayList<BeanSanRenBuyMine> mines) {
        this.mines = mines;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only so the layout params are resolved.
        View view = LayoutInflater.from(mineList).inflate(R.layout.item_home_sanrenbuy_mine_item, parent, false);
        return new SanRenBuyMineViewHolder(mineList, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only this adapter's holder type is bound; any other holder is left untouched.
        if (holder instanceof SanRenBuyMineViewHolder) {
            final SanRenBuyMineViewHolder sanrenholder = (SanRenBuyMineViewHolder) holder;
            final BeanSanRenBuyMine mine = mines.get(position);
            sanrenholder.activityPrice.setText(mine.getActivity_price());
            // The original price gets a label prefix and the currency symbol from resources. The
            // holder applies the strikethrough to it.
            sanrenholder.originalPrice.setText("原价" + mineList.getString(R.string.rmb) + mine.getGoods_price());
            sanrenholder.titleText.setText(mine.getGoods_title());
            sanrenholder.contentText.setText(mine.getGoods_desc());
            // A null status skips the whole tag and button styling block for this bind.
            if(mine.getStatus() != null){
                sanrenholder.tagIcon.setVisibility(View.VISIBLE);
                // The status string must be numeric, or parseInt throws NumberFormatException.
                // Codes 1 and 2 give gray, ended-looking rows. Codes 3, 4 and 5 give a colored
                // button and the blue label. Any other number, for example "0", takes the default
                // branch.
                switch (Integer.parseInt(mine.getStatus())){
                    case 1:
                        sanrenholder.tagIcon.setImageResource(R.drawable.jiesu_icon);
                        sanrenholder.groupButton.setText("已结束去看看");
                        sanrenholder.groupButton.setTextColor(Color.parseColor("#b3b3b3"));
                        sanrenholder.flashButtonLayout.setBackgroundColor(Color.parseColor("#b3b3b3"));
                        sanrenholder.labelIcon.setImageResource(R.drawable.label_gray);
                        break ;
                    case 2:
                        sanrenholder.tagIcon.setImageResource(R.drawable.qiangguang_icon);
                        sanrenholder.groupButton.setText("已抢光去看看");
                        sanrenholder.groupButton.setTextColor(Color.parseColor("#b3b3b3"));
                        sanrenholder.flashButtonLayout.setBackgroundColor(Color.parseColor("#b3b3b3"));
                        sanrenholder.labelIcon.setImageResource(R.drawable.label_gray);
                        break ;
                    case 3:
                        sanrenholder.tagIcon.setImageResource(R.drawable.dengdai_icon);
                        sanrenholder.groupButton.setText("已参团去看看");
                        sanrenholder.groupButton.setTextColor(Color.parseColor("#1bc7b1"));
                        sanrenholder.flashButtonLayout.setBackgroundColor(Color.parseColor("#fd69ab"));
                        sanrenholder.labelIcon.setImageResource(R.drawable.label_blue);
                        break ;
                    case 4:
                        sanrenholder.tagIcon.setImageResource(R.drawable.chengtuanok_icon);
                        sanrenholder.groupButton.setText("已成团去购买");
                        sanrenholder.groupButton.setTextColor(Color.parseColor("#1bc7b1"));
                        sanrenholder.flashButtonLayout.setBackgroundColor(Color.parseColor("#fd69ab"));
                        sanrenholder.labelIcon.setImageResource(R.drawable.label_blue);
                        break ;
                    case 5:
                        sanrenholder.tagIcon.setImageResource(R.drawable.chengtuanok_icon);
                        sanrenholder.groupButton.setText("已下单去看看");
                        sanrenholder.groupButton.setTextColor(Color.parseColor("#1bc7b1"));
                        sanrenholder.flashButtonLayout.setBackgroundColor(Color.parseColor("#fd69ab"));
                        sanrenholder.labelIcon.setImageResource(R.drawable.label_blue);
                        break ;
                    // Unknown codes hide the tag icon and show a plain joined label with a darker
                    // button background.
                    default:
                        sanrenholder.tagIcon.setVisibility(View.GONE);
                        sanrenholder.groupButton.setText("已参团");
                        sanrenholder.groupButton.setTextColor(Color.parseColor("#1bc7b1"));
                        sanrenholder.flashButtonLayout.setBackgroundColor(Color.parseColor("#e61773"));
                        sanrenholder.labelIcon.setImageResource(R.drawable.label_blue);
                        sanrenholder.tagIcon.setVisibility(View.GONE);
                        break ;
                }

            }
            // Sets the placeholder background before loading. Only a final image swaps it to
            // transparent, so it stays after a failure or while only an intermediate image is
            // shown.
            sanrenholder.imageLayout.setBackgroundColor(mineList.getResources().getColor(R.color.background_quanju));
            // A new listener is made on every bind and holds this row's holder, so a callback only
            // changes the background of the view it was made for.
            BaseControllerListener baseControllerListener = new BaseControllerListener() {
                @Override
                public void onFailure(String id, Throwable throwable) {

                }
                @Override
                public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                    updateBackground(id, (ImageInfo) imageInfo, animatable);
                }

                @Override
                public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                    onIntermediate(id, (ImageInfo) imageInfo);
                }

                public void updateBackground(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    sanrenholder.imageLayout.setBackgroundColor(mineList.getResources().getColor(R.color.transparent));
                }

                public void onIntermediate(String id, @Nullable ImageInfo imageInfo) {
                }
            };
            // The image URL comes from the bean. The listener above is attached so load results
            // can change the background.
            sanrenholder.image.loadImageWithListener(mine.getGoods_img(),baseControllerListener);
            // The click listener is replaced on each bind and captures this row's bean. A tap
            // therefore always opens the detail for the goods currently shown, passing its
            // goods_id extra.
            sanrenholder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tracing enter and exit calls bracket the handler, so the exit call runs
                    // after the activity start is requested.
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    Intent intent = new Intent(mineList, SanRenBuyDetailsActivity.class);
                    intent.putExtra("goods_id",mine.getGoods_id());
                    mineList.startActivity(intent);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Guards against setMines(null).
        return mines == null ? 0 : mines.size();
    }

    /**
     * Caches the row's child views so binds avoid repeated findViewById lookups. saleBadge is
     * looked up but never changed by the adapter.
     */
    private class SanRenBuyMineViewHolder extends RecyclerView.ViewHolder {
        Context context;
        View itemView;
        TextView activityPrice;
        TextView originalPrice;
        TextView titleText;
        View imageLayout;
        DraweeView image;
        View saleBadge;
        ImageView tagIcon;
        TextView contentText;
        TextView groupButton;
        View flashButtonLayout;
        ImageView labelIcon;
        public SanRenBuyMineViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.itemView = itemView;
            //初始化activityPrice
            activityPrice = (TextView) itemView.findViewById(R.id.tv_price);
            //初始化tv_oriprice
            originalPrice = (TextView) itemView.findViewById(R.id.tv_oriprice);
            //初始化titleText
            titleText = (TextView) itemView.findViewById(R.id.tv_goodstitle);
            //初始化image
            image = (DraweeView) itemView.findViewById(R.id.icon);
            //初始化saleBadge
            saleBadge = itemView.findViewById(R.id.baokuan);
            //初始化imageLayout
            imageLayout = itemView.findViewById(R.id.layout_icon);
            //初始化tagIcon
            tagIcon = (ImageView) itemView.findViewById(R.id.iv_tag);
            //初始化contentText
            contentText = (TextView) itemView.findViewById(R.id.tv_goodscontent);
            //初始化groupButton
            groupButton = (TextView) itemView.findViewById(R.id.zutuan_button);
            //初始化flashButtonLayout
            flashButtonLayout = itemView.findViewById(R.id.qianggou_botton_layout);
            labelIcon = (ImageView) itemView.findViewById(R.id.label_pic);
            //设置原价删除线
            originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
