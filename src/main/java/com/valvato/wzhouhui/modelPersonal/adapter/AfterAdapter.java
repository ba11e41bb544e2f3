/*
 * Lists after-sale service requests in a RecyclerView and adds a footer row after the items
 * whenever the list is non-empty. addItems appends each page of items until clearItems empties the
 * list, and every change refreshes the whole list. The edit-mode flag only decides whether the
 * footer's content is visible. Tapping a row opens one of two screens depending on the request's
 * state, passing the order number and goods id.
 */
package com.valvato.wzhouhui.modelPersonal.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.modelOthers.goods.adapter.EmptyViewHolder;
import com.valvato.wzhouhui.modelOthers.goods.adapter.FooterViewHolder;
import com.valvato.wzhouhui.model.mine.activity.AfterDetailActivity;
import com.valvato.wzhouhui.model.mine.activity.AfterRefundLogisticsInfo;
import com.valvato.wzhouhui.modelPersonal.bean.AfterManagerItemDetailInfo;

import java.util.ArrayList;

public class AfterAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;

    private ArrayList<AfterManagerItemDetailInfo> items;
    /**
     * Applied to the footer through setItemVisible on bind; item rows ignore it.
     */
    private boolean editMode;

    private final int TYPE_ITEM = 1;
    private final int TYPE_FOOT = 2;

    public AfterAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;

        notifyDataSetChanged();
    }

    /**
     * Empties the list in place, so a later addItems starts from zero instead of appending to the
     * old page.
     */
    public void clearItems() {
        if (items != null && items.size() > 0) {
            items.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces; the list is created on first use, so items stays null until
     * the first call.
     */
    public void addItems(ArrayList<AfterManagerItemDetailInfo> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        this.items.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_ITEM:
                holder = new AfterItemHolder(inflater.inflate(R.layout.item_after_service_manage, parent, false));
                break;
            case TYPE_FOOT:
                holder = new FooterViewHolder(context, inflater.inflate(R.layout.item_order_list_foot, parent, false));
                break;
            default:
                // Any other view type gets a blank placeholder view; getItemViewType yields only
                // the two types above.
                holder = new EmptyViewHolder(new View(context));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AfterItemHolder) {
            AfterItemHolder h = ((AfterItemHolder) holder);
            h.bind(position);
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder h = ((FooterViewHolder) holder);
            h.setItemVisible(isEditMode());
        }

    }

    @Override
    public int getItemCount() {
        // No footer when empty: 0 items give 0 rows, and 5 items give 6 rows with the footer at
        // position 5.
        int count = (items != null ? items.size(): 0);
        return count <= 0 ? 0 : (count + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer, so item positions run from 0 to size minus 1 and index
        // items directly.
        return (position == (getItemCount() - 1) ? TYPE_FOOT : TYPE_ITEM);
    }

    class AfterItemHolder extends RecyclerView.ViewHolder {
        TextView orderNoView;
        TextView stateView;
        RelativeLayout itemLayout;
        DraweeView imageView;
        TextView titleView;
        TextView tuiNumberView;
        TextView moneyView;
        TextView timeView;

        public AfterItemHolder(View view) {
            super(view);

            // Views are looked up once per holder and reused on every bind.
            if (view != null) {
                orderNoView = (TextView) view.findViewById(R.id.txt_order_no);
                stateView = (TextView) view.findViewById(R.id.txt_after_state);
                imageView = (DraweeView) view.findViewById(R.id.md_after_detail_pro);
                titleView = (TextView) view.findViewById(R.id.txt_title);
                tuiNumberView = (TextView) view.findViewById(R.id.txt_tui_number);
                moneyView = (TextView) view.findViewById(R.id.txt_money);
                timeView = (TextView) view.findViewById( R.id.txt_after_time);
                itemLayout = (RelativeLayout) view.findViewById( R.id.rl_item_after);
            }
        }

        public void bind( int position) {
            // Reads from the adapter's list directly; position is always below items.size()
            // because the footer row never gets this holder.
            final AfterManagerItemDetailInfo item = items.get(position);
            orderNoView.setText(item.getOrder_sn());
            stateView.setText(item.getSta_text());
            imageView.setImage(item.getGoods_image());
            titleView.setText(item.getGoods_title());
            // Both texts come from formatting resource strings with the refund goods count and the
            // refund amount.
            tuiNumberView.setText(String.format(context.getString(R.string.mine_after_tui_number), item.getRefund_goods_number()));
            moneyView.setText(String.format(context.getString(R.string.goods_price), item.getRefund_amount()));
            timeView.setText(item.getApply_time());

            // A new listener is set on each bind, so a click acts on the item this recycled row
            // currently shows.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // State 7 opens the refund logistics screen and every other state opens the
                    // after-sale detail screen; both get order_sn and goods_id.
                    if (item.getSta() == 7) {
                        Intent intent = new Intent(context, AfterRefundLogisticsInfo.class);
                        intent.putExtra("order_sn", item.getOrder_sn());
                        intent.putExtra("goods_id", item.getGoods_id());
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, AfterDetailActivity.class);
                        intent.putExtra("order_sn", item.getOrder_sn());
                        intent.putExtra("goods_id", item.getGoods_id());
                        context.startActivity(intent);
                    }
                }
            });
        }
    }
}
