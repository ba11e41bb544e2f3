/*
 * Shows a RecyclerView list of group-buy goods followed by one spacer row. Each goods row shows
 * the prices, title, description and image, styles its buy button by the item's status code, and
 * opens SanRenBuyDetailsActivity with the goods id when tapped. getItemCount adds one row past the
 * list, and getItemViewType turns that extra position into the spacer.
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
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.model.home.activity.SanRenBuyDetailsActivity;
import com.valvato.wzhouhui.modelHome.bean.SanRenBuyList;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class SanRenBuyAdapter extends RecyclerView.Adapter {


    /**
     * The constructor overwrites this with the list it is given. The adapter keeps that same list
     * object, so it is null if null is passed.
     */
    private ArrayList<SanRenBuyList> items = new ArrayList<SanRenBuyList>();
    private Context context;

    private final int TYPE_ITEM = 1;
    private final int TYPE_SPACE = 2;

    public SanRenBuyAdapter(Context context, ArrayList<SanRenBuyList> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to the list size is the extra row from getItemCount. With a null list,
        // the single reported row is the spacer.
        if(items==null || position==items.size()){
            return TYPE_SPACE;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than TYPE_ITEM inflates the spacer layout.
        RecyclerView.ViewHolder holder;
        switch (viewType){
            case TYPE_ITEM:
                View view = LayoutInflater.from(context).inflate(R.layout.item_home_sanrenbuy_list_item, parent, false);
                holder = new BuyViewHolder(context, view);
                break;
            default:
                View spaceView = LayoutInflater.from(context).inflate(R.layout.item_home_sanrenbuy_space_60, parent, false);
                holder = new SpaceViewHolder(context,spaceView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BuyViewHolder) {
            final BuyViewHolder itemViewHolder = (BuyViewHolder) holder;
            // Declared final so the click listener below captures the bean bound at this position.
            final SanRenBuyList list = items.get(position);

            //设置促销价格
            itemViewHolder.priceText.setText(list.getActivity_price());
            //设置原价
            itemViewHolder.originalPriceText.setText("原价" + context.getString(R.string.rmb) + list.getGoods_price());

            itemViewHolder.titleText.setText(list.getGoods_title());
            itemViewHolder.descText.setText(list.getShort_desc());

            // Placeholder background shown while the image loads. The listener makes it
            // transparent once the final image is set; intermediate images and failures leave it
            // in place.
            itemViewHolder.iconLayout.setBackgroundColor(context.getResources().getColor(R.color.background_quanju));

            BaseControllerListener controllerListener = new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                    itemViewHolder.iconLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                }

                @Override
                public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                }

            };
            itemViewHolder.iconView.loadImageWithListener(list.getGoods_img(),controllerListener);


            // A new listener is attached on each bind and replaces the old one, so a recycled row
            // opens the goods it now shows. The NBSEventTraceEngine enter and exit calls bracket
            // the click handling.
            itemViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    Intent intent = new Intent(context, SanRenBuyDetailsActivity.class);
                    intent.putExtra("goods_id", list.getGoods_id());
                    context.startActivity(intent);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });


            // The status string must parse as an integer, or this bind throws. 1 means ended and 2
            // means sold out, and both get grey colours, a grey label and a visible tag icon. Any
            // other number gets the active style.
            switch (Integer.parseInt(list.getStatus())) {
                case 1:

                    //结束
                    itemViewHolder.tagImage.setVisibility(View.VISIBLE);
                    itemViewHolder.tagImage.setImageResource(R.drawable.jiesu_icon);
                    itemViewHolder.groupButton.setText("已结束去看看");

                    itemViewHolder.groupButton.setTextColor(Color.parseColor("#b3b3b3"));
                    itemViewHolder.grabLayout.setBackgroundColor(Color.parseColor("#b3b3b3"));
                    itemViewHolder.labelImage.setImageResource(R.drawable.label_gray);
                    break;

                case 2:

                    //抢光
                    itemViewHolder.tagImage.setVisibility(View.VISIBLE);
                    itemViewHolder.tagImage.setImageResource(R.drawable.qiangguang_icon);
                    itemViewHolder.groupButton.setText("已抢光去看看");

                    itemViewHolder.groupButton.setTextColor(Color.parseColor("#b3b3b3"));
                    itemViewHolder.grabLayout.setBackgroundColor(Color.parseColor("#b3b3b3"));
                    itemViewHolder.labelImage.setImageResource(R.drawable.label_gray);
                    break;

                default:

                    //正常
                    itemViewHolder.groupButton.setText("去组团");

                    itemViewHolder.groupButton.setTextColor(Color.parseColor("#1bc7b1"));
                    itemViewHolder.grabLayout.setBackgroundColor(Color.parseColor("#e61773"));
                    itemViewHolder.labelImage.setImageResource(R.drawable.label_blue);
                    // The tag must be hidden here because holders are reused; otherwise a row that
                    // once showed an ended or sold-out tag would keep it.
                    itemViewHolder.tagImage.setVisibility(View.GONE);
                    break;

            }
        }  else if(holder instanceof SpaceViewHolder){

        }
    }

    /**
     * One spacer row past the list: for example, 5 items give 6 rows, and position 5 is the
     * spacer. Each call writes the count to the debug log.
     */
    @Override
    public int getItemCount() {
        int vsize;
        if (items == null) {
            vsize = 1;
        } else {
            vsize = items.size()+1;
        }
        DebugLog.logValue("sanrenBuyListCount:"+vsize);
        return vsize;
    }

    /**
     * Looks up the row's child views once at creation, so each bind only sets values.
     */
    private class BuyViewHolder extends RecyclerView.ViewHolder{

        Context context;

        View rootView;

        TextView priceText;

        TextView originalPriceText;

        TextView titleText;

        DraweeView iconView;

        View promotionView;

        View iconLayout;

        ImageView tagImage;       //结束、抢光的图标

        TextView descText;

        TextView groupButton;

        View grabLayout;        //团购按钮的图标

        ImageView labelImage;//款式标签


        public BuyViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            rootView = itemView;
            priceText = (TextView) itemView.findViewById(R.id.tv_price);
            originalPriceText = (TextView) itemView.findViewById(R.id.tv_oriprice);

            titleText = (TextView) itemView.findViewById(R.id.tv_goodstitle);

            iconView = (DraweeView) itemView.findViewById(R.id.icon);

            promotionView = itemView.findViewById(R.id.baokuan);

            iconLayout = itemView.findViewById(R.id.layout_icon);

            tagImage = (ImageView)itemView.findViewById(R.id.iv_tag);

            descText = (TextView) itemView.findViewById(R.id.tv_goodscontent);

            groupButton = (TextView) itemView.findViewById(R.id.zutuan_button);

            grabLayout =  itemView.findViewById(R.id.qianggou_botton_layout);

            labelImage = (ImageView)itemView.findViewById(R.id.label_pic);

            // Set once per holder, since the flag stays on the text paint when the row is rebound
            // with other goods.
            originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 原价中间的横线
        }
    }


    /**
     * Wraps the spacer layout; onBindViewHolder binds nothing to it.
     */
    private class SpaceViewHolder extends RecyclerView.ViewHolder{

        private Context context;

        public SpaceViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
        }
    }


}
