/*
 * Turns date-grouped browsing history into one flat row list. setData walks the date keys in order
 * and adds each date string followed by that day's goods, and getItemViewType tells the row kinds
 * apart by checking whether a row is a String. One extra footer row always sits after the last
 * group, and setLoadingMore shows or hides its loading view. Tapping a goods row opens
 * GoodsDetailsActivity for that goods id.
 */
package com.valvato.wzhouhui.model.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.model.mine.bean.HistoryGoods;
import com.valvato.wzhouhui.modelOthers.goods.adapter.FooterViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 浏览足迹：按日期分组，每组一行日期，后面是当天看过的商品；最后一行是加载更多
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int dateViewType = 1;
    private final int goodsViewType = 2;
    private final int footerViewType = 3;

    private Context context;
    private LayoutInflater inflater;
    /** 日期行为 String，商品行为 HistoryGoods */
    private ArrayList<Object> rows = new ArrayList<>();
    /**
     * Read only when the footer binds; setLoadingMore redraws the whole list so the change shows
     * at once.
     */
    private boolean loadingMore;

    public HistoryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        notifyDataSetChanged();
    }

    /** The groups in the order of the date keys. */
    public void setData(HashMap<String, ArrayList<HistoryGoods>> itemsByDate, ArrayList<String> dateKeys) {
        // The rows are rebuilt from scratch on each call, so setData must be given every group,
        // not just a new page.
        rows.clear();
        for (String date : dateKeys) {
            ArrayList<HistoryGoods> goods = itemsByDate.get(date);
            // A date with a null or empty list is skipped, so no date row ever appears without
            // goods under it. A key listed twice adds its group twice.
            if (goods != null && goods.size() > 0) {
                rows.add(date);
                rows.addAll(goods);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == footerViewType) {
            return new FooterViewHolder(context, inflater.inflate(R.layout.item_order_list_foot, parent, false));
        }
        if (viewType == dateViewType) {
            return new DateHolder(inflater.inflate(R.layout.item_history_date, parent, false));
        }
        return new GoodsHolder(inflater.inflate(R.layout.item_history_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).setItemVisible(loadingMore);
        } else if (holder instanceof DateHolder) {
            ((DateHolder) holder).dateText.setText((String) rows.get(position));
        } else {
            final HistoryGoods goods = (HistoryGoods) rows.get(position);
            GoodsHolder h = (GoodsHolder) holder;
            h.iconView.setImage(goods.getGoodsImg());
            h.nameText.setText(goods.getGoodsName());
            // The currency text from resources is placed in front of the price, so a price of 9.9
            // shows as that symbol followed by 9.9.
            h.priceText.setText(context.getString(R.string.rmb) + goods.getGoodsPrice());
            // The sold-out label shows only when the stored count is exactly 0.
            h.soldOutText.setVisibility(goods.getGoodsNum() == 0 ? View.VISIBLE : View.GONE);
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GoodsDetailsActivity.class);
                    intent.putExtra("goodsId", goods.getGoodsId());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One more than the number of rows, to make room for the footer, so even with no history
        // the count is 1.
        return rows.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The index just past the last row is the footer. For example, with one date and two
        // goods, rows 0 to 2 hold data and row 3 is the footer.
        if (position == rows.size()) {
            return footerViewType;
        }
        return rows.get(position) instanceof String ? dateViewType : goodsViewType;
    }

    static class DateHolder extends RecyclerView.ViewHolder {
        TextView dateText;

        DateHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv_history_date);
        }
    }

    static class GoodsHolder extends RecyclerView.ViewHolder {
        DraweeView iconView;
        TextView nameText, priceText, soldOutText;

        GoodsHolder(View itemView) {
            super(itemView);
            iconView = (DraweeView) itemView.findViewById(R.id.iv_history_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_history_name);
            priceText = (TextView) itemView.findViewById(R.id.tv_history_price);
            soldOutText = (TextView) itemView.findViewById(R.id.tv_history_sold_out);
        }
    }
}
