/*
 * Shows a store item's detail page in two rows: the head (0), built as HeadHolder, and the
 * description text (1). Both rows read the current GoodsDetailResponse, and there are no rows
 * until it has data. The screen reacts to the add-to-cart button through OnGoodsDetailListener and
 * tells the adapter whether the button may be used. It can reach the head afterwards through the
 * public holder field.
 */
package com.valvato.wzhouhui.model.store.adapter.detail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.store.bean.GoodsDetail;
import com.valvato.wzhouhui.model.store.bean.GoodsDetailResponse;

/**
 * A store goods' page: its head (name, price, promotion, stock, "add to cart") and its description.
 */
public class GoodsDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The host implements this to handle the button and to say, each time the head is bound,
     * whether it is disabled.
     */
    public interface OnGoodsDetailListener {
        void onAddToCartClick();

        /**
         * A true answer disables the add-to-cart button.
         */
        boolean isGoodsCollected();
    }

    private GoodsDetailResponse response;
    private final OnGoodsDetailListener listener;
    /** The head row, once shown. */
    public HeadHolder holder;

    public GoodsDetailAdapter(GoodsDetailResponse response, OnGoodsDetailListener listener) {
        this.response = response;
        this.listener = listener;
    }

    public void setResponse(GoodsDetailResponse response) {
        this.response = response;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Both rows appear only when the response and its data exist; otherwise the page is empty.
        return response == null || response.data == null ? 0 : 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the position itself, so row 0 is always the head and row 1 the
        // description.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // The head is kept so the screen can reach its button state later.
            holder = new HeadHolder(parent);
            return holder;
        }
        TextView desc = new TextView(parent.getContext());
        // The padding matches the plain list rows, in raw pixels.
        desc.setPadding(32, 24, 32, 24);
        return new RecyclerView.ViewHolder(desc) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Called only while getItemCount reports rows, so the data is present here.
        GoodsDetail detail = response.data;
        if (viewHolder instanceof HeadHolder) {
            ((HeadHolder) viewHolder).bind(detail);
            ((HeadHolder) viewHolder).setCollected(listener.isGoodsCollected());
        } else {
            ((TextView) viewHolder.itemView).setText(detail.goodsDesc);
        }
    }

    /** The head row: name, prices, stock and the "add to cart" button. */
    public class HeadHolder extends RecyclerView.ViewHolder {
        private final TextView text;
        private final Button addButton;

        HeadHolder(ViewGroup parent) {
            // The head is a vertical LinearLayout holding the text above the button.
            super(new LinearLayout(parent.getContext()));
            LinearLayout layout = (LinearLayout) itemView;
            layout.setOrientation(LinearLayout.VERTICAL);
            text = new TextView(parent.getContext());
            addButton = new Button(parent.getContext());
            // The button gets the shopcar id, so the screen can find it by id.
            addButton.setId(R.id.shopcar);
            addButton.setText(R.string.add_to_cart);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddToCartClick();
                }
            });
            layout.addView(text);
            layout.addView(addButton);
        }

        void bind(GoodsDetail detail) {
            StringBuilder sb = new StringBuilder();
            sb.append(detail.goodsName).append('\n').append(detail.storeName).append('\n');
            // A promotion with a price above zero shows that price first and the original in
            // brackets after it; for example, a promotion of 8 on a price of 10 shows 8 then (10).
            // With no promotion, or a promotion price of zero or less, only the price shows.
            if (detail.promotion != null && detail.promotion.getPrice() > 0) {
                sb.append("¥").append(detail.promotion.getPrice()).append(" (¥").append(detail.price).append(")");
            } else {
                sb.append("¥").append(detail.price);
            }
            sb.append('\n').append(detail.stock);
            text.setText(sb.toString());
        }

        /** A store cart that can't be settled takes no more goods. */
        public void setCollected(boolean collected) {
            // Passing true disables the button and passing false enables it again.
            addButton.setEnabled(!collected);
        }
    }
}
