/*
 * Lists the promotion goods of a BeanHeadPromp in an AdapterView. getView inflates a row once,
 * caches its views in a PromptViewHolder kept in the tag, and strikes through the original price.
 * bind then fills in the image, title and prices, plus either the remaining count or an HTML
 * description. It also sets a row click that logs an analytics event and opens
 * GoodsDetailsActivity for the goods id.
 */
package com.valvato.wzhouhui.modelHome.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.AnalyticsHelper;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadPromp;

/**
 * 首页中置码位 - 限时特卖的适配器
 */
public class PromptAdapter extends BaseAdapter {

    private Context context;
    private BeanHeadPromp promptData;
    private LayoutInflater inflater;

    public PromptAdapter(Context context, BeanHeadPromp data) {
        super();
        this.context = context;
        this.promptData = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null data object or a null item list yields no rows, so the unguarded getPromptItem is
        // never called for it.
        return null != promptData && null != promptData.getItems() ? promptData.getItems().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getPromptItem(position);
    }

    public BeanHeadPromp.Item getPromptItem(int index) {
        return promptData.getItems().get(index);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and change when the list changes.
        return position;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        PromptViewHolder holder;
        if (null == convertView) {
            holder = new PromptViewHolder();
            convertView = inflater.inflate(R.layout.item_home_head_promp_items, parent, false);
            holder.iconView = (DraweeView) convertView.findViewById(R.id.iv_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            holder.leftView = (TextView) convertView.findViewById(R.id.tv_left);
            holder.leftCountView = (TextView) convertView.findViewById(R.id.tv_left_count);
            holder.oriPriceView = (TextView) convertView.findViewById(R.id.tv_oriprice);
            holder.buyLayout = convertView.findViewById(R.id.layout_buy);
            holder.leftCountLayout = convertView.findViewById(R.id.layout_left_count);
            // The strike-through is applied once, when the row is created. Recycled rows keep it,
            // so bind does not set it again.
            holder.oriPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            convertView.setTag(holder);
        } else {
            holder = (PromptViewHolder) convertView.getTag();
        }

        //绑定数据
        holder.bind(convertView, getPromptItem(index), index);
        return convertView;
    }


    private class PromptViewHolder {
        private DraweeView iconView;                        //商品图片
        private TextView titleView;                         //商品名称
        private TextView priceView;                         //现价
        private TextView oriPriceView;                      //原价
        private TextView leftView;                          //剩余数量
        private TextView leftCountView;                     //剩余描述
        private View buyLayout;

        /**
         * Holds the numeric remaining count and is shown only when there is no description text.
         */
        private View leftCountLayout;

        /**
         * @param index 是该item在列表中的位置，从0开始。
         */
        private void bind(View rootView, final BeanHeadPromp.Item item, final int index) {
            String iconUrl = item.getGoods_img();
            iconView.setImage(iconUrl);
            titleView.setText(item.getGoods_title());
            // Current and original prices are the rmb string resource followed by the raw value.
            priceView.setText(context.getString(R.string.rmb) + item.getPromote_price());
            oriPriceView.setText(context.getString(R.string.rmb) + item.getMarket_price());

            String desc = item.getLeft_description();
            // Exactly one of the two remaining-stock displays is shown. An empty or null
            // description shows the count layout with the promote number, so 12 becomes "12". Any
            // other description hides that layout and shows the description parsed as HTML.
            if (TextUtils.isEmpty(desc)) {
                leftCountLayout.setVisibility(View.VISIBLE);
                leftCountView.setVisibility(View.GONE);
                leftView.setText(String.valueOf(item.getPromote_number()));
            } else {
                leftCountLayout.setVisibility(View.GONE);
                leftCountView.setVisibility(View.VISIBLE);
                leftCountView.setText(Html.fromHtml(desc));
            }
            // The listener is reset on each bind, so a recycled row opens the goods of the item it
            // now shows.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Labels here use the prefix M with the one-based position, so index 4 logs
                    // "M5".
                    AnalyticsHelper.trackHomeEvent("限时特卖", "M" + (index + 1));
                    // This is the same detail launch as the goods strip. The goods id goes under
                    // the "goodsId" extra, and FLAG_ACTIVITY_CLEAR_TOP clears the activities above
                    // an existing GoodsDetailsActivity in the task.
                    Intent detailIntent = new Intent();
                    detailIntent.putExtra("goodsId", item.getGoods_id());
                    detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    detailIntent.setClass(context, GoodsDetailsActivity.class);
                    context.startActivity(detailIntent);
                }
            });
        }
    }

}
