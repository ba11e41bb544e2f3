/*
 * Supplies the horizontally scrolling goods strip of one programme section in a RecyclerView.
 * HeadProgrammeAdapter's bind creates a new instance for each row, passing the section item, its
 * horizontal list and the row position. Each HorizontalViewHolder shows one of two panels. A goods
 * card opens GoodsDetailsActivity, and a placeholder entry shows a see-more panel that opens the
 * section's own action link through DisplayUtils.openLink.
 */
package com.valvato.wzhouhui.modelHome.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.AnalyticsHelper;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadPrograme1Item;

import java.util.ArrayList;

/**
 * 首页中置码位 - 横向可滑动的RecycleView的适配器
 */
public class HorizontalGoodsAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<BeanHeadPrograme1Item.ItemHorizontal> horizontalItems;

    /**
     * Zero-based row of the parent section, used only to build the analytics label.
     */
    private int programmeIndex;
    /**
     * Supplies the action type, title and value that the see-more panel opens.
     */
    private BeanHeadPrograme1Item programmeItem;

    public HorizontalGoodsAdapter(Context context, BeanHeadPrograme1Item programItem, ArrayList<BeanHeadPrograme1Item.ItemHorizontal> horizontals, int programIndex) {
        super();
        this.context = context;
        this.programmeItem = programItem;
        this.horizontalItems = horizontals;
        this.programmeIndex = programIndex;
    }

    @Override
    public int getItemCount() {
        // A null list, or a list holding only a single placeholder, counts as empty. For example,
        // [placeholder] gives 0, while [goods, placeholder] gives 2 and the placeholder is drawn
        // as a see-more panel.
        if (horizontalItems != null) {
            if (horizontalItems.size() == 1 && horizontalItems.get(0).isEmptyItem()) {
                return 0;
            } else {
                return horizontalItems.size();
            }
        }
        return 0;
    }

    /**
     * The index is unchecked; onBindViewHolder only passes positions below getItemCount().
     */
    public BeanHeadPrograme1Item.ItemHorizontal getHorizontalItem(int position) {
        return horizontalItems.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one view type, so viewType is ignored and every holder uses the same layout,
        // which contains both the goods panel and the see-more panel.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_home_tab_programe1_horizontal, parent, false);
        return new HorizontalViewHolder(context, itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns HorizontalViewHolder.
        HorizontalViewHolder horizontalViewHolder = (HorizontalViewHolder) holder;

        final BeanHeadPrograme1Item.ItemHorizontal horizontalItem = getHorizontalItem(position);
        horizontalViewHolder.bind(horizontalItem);
    }


    private class HorizontalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Context context;
        private View itemView;
        private View iconLayout;
        private DraweeView iconView;
        private TextView nameView;
        private TextView priceView;
        private TextView oldPriceView;
        private View seeMoreLayout;
        private View goodsInfoLayout;
        private View soldOutView;

        /**
         * Views are looked up once per holder. The see-more listener is also set only once,
         * because its target comes from the adapter's programmeItem rather than from the bound
         * entry.
         */
        public HorizontalViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.itemView = itemView;
            iconLayout = itemView.findViewById(R.id.layout_icon);
            soldOutView = itemView.findViewById(R.id.v_sold);
            seeMoreLayout = itemView.findViewById(R.id.layout_seemore);
            goodsInfoLayout = itemView.findViewById(R.id.layout_goodsinfo);
            iconView = (DraweeView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_goods_name);
            priceView = (TextView) itemView.findViewById(R.id.tv_goods_price);
            oldPriceView = (TextView) itemView.findViewById(R.id.tv_goods_oldprice);
            seeMoreLayout.setOnClickListener(this);
        }

        public void bind(final BeanHeadPrograme1Item.ItemHorizontal item) {
            // A placeholder entry shows the see-more panel and hides the goods info. Any other
            // entry does the reverse and fills in the image, name and prices.
            if (item.isEmptyItem()) {
                seeMoreLayout.setVisibility(View.VISIBLE);
                goodsInfoLayout.setVisibility(View.GONE);
            } else {
                seeMoreLayout.setVisibility(View.GONE);
                goodsInfoLayout.setVisibility(View.VISIBLE);
                String iconUrl = item.getIconUrl();
                iconView.setImage(iconUrl);
                nameView.setText(item.getTitle());
                // Each price text is the rmb string resource with the raw value appended. A price
                // of 59 shows that prefix followed by 59, and the original price is built the same
                // way.
                priceView.setText(context.getString(R.string.rmb) + item.getPrice());
                oldPriceView.setText(context.getString(R.string.rmb) + item.getOriPrice());
                // The sold-out overlay shows only when the goods number is exactly the string "0",
                // while null, "00" or any other value hides it. Putting the constant first keeps a
                // null goods number from throwing.
                soldOutView.setVisibility("0".equals(item.getGoodsNumber()) ? View.VISIBLE : View.GONE);

                // A new listener is set on each bind, so the click uses the id of the entry now
                // shown.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //事件统计
                        AnalyticsHelper.trackHomeEvent("今日上新或精选活动", "A" + (programmeIndex + 1));
                        // Opens GoodsDetailsActivity with the entry's id under the "goodsId"
                        // extra. FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an existing instance
                        // in the task by clearing the activities above it. The analytics label
                        // uses the section's one-based position, so programmeIndex 1 logs "A2",
                        // the same label as that section's header click.
                        Intent detailIntent = new Intent();
                        detailIntent.putExtra("goodsId", item.getId());
                        detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        detailIntent.setClass(context, GoodsDetailsActivity.class);
                        context.startActivity(detailIntent);
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            // Only the see-more panel is registered with this listener, so its id is the only
            // case; any other id does nothing.
            switch (v.getId()) {
                case R.id.layout_seemore:
                    DisplayUtils.openLink(context, programmeItem.getActionType(),
                            programmeItem.getActionTitle(), programmeItem.getActionValue());
                    break;
            }
        }
    }
}
