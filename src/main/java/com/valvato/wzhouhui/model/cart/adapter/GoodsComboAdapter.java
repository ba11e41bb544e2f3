/*
 * Shows a fixed list of combos in a RecyclerView, one card per combo, from the list given to the
 * constructor; a null list gives no cards. For each card, onBindViewHolder walks the combo's
 * products to build the goods lines and add up their prices. It then wires the buy button to open
 * ConfirmOrderActivity with the whole combo as a Serializable extra.
 */
package com.valvato.wzhouhui.model.cart.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.cart.activity.ConfirmOrderActivity;
import com.valvato.wzhouhui.model.cart.bean.CartGoodsItem;
import com.valvato.wzhouhui.model.cart.bean.GoodsCombo;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The combos of a goods: each card lists the goods bought together and their total, and its button
 * orders the combo (the order screen gets it as "goodsCombo").
 */
public class GoodsComboAdapter extends RecyclerView.Adapter<GoodsComboAdapter.ComboHolder> {

    private final Context context;
    private final ArrayList<GoodsCombo> combos;

    public GoodsComboAdapter(Context context, ArrayList<GoodsCombo> combos) {
        this.context = context;
        this.combos = combos;
    }

    @Override
    public ComboHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ComboHolder(LayoutInflater.from(context).inflate(R.layout.item_goods_combo, parent, false));
    }

    @Override
    public void onBindViewHolder(ComboHolder holder, int position) {
        final GoodsCombo combo = combos.get(position);
        StringBuilder goods = new StringBuilder();
        BigDecimal total = BigDecimal.ZERO;
        if (combo.products != null) {
            for (CartGoodsItem item : combo.products) {
                // A missing or empty count is taken as one piece. Otherwise the string is parsed,
                // so a count of "2" gives the line "Title ×2" and doubles that goods' price in the
                // total.
                int number = item.getGoodsNumber() == null || item.getGoodsNumber().isEmpty() ? 1 : Integer.parseInt(item.getGoodsNumber());
                goods.append(item.getGoodsTitle()).append(" ×").append(number).append('\n');
                // BigDecimal keeps the sum exact: shop prices "19.90" ×2 and "5.5" ×1 add to 45.30
                // with no binary rounding. The price string is parsed as it stands, so it has to
                // be a plain decimal number.
                total = total.add(new BigDecimal(item.getShopPrice()).multiply(BigDecimal.valueOf(number)));
            }
        }
        // trim drops the newline left after the last line. With no products the goods text is
        // empty and the total stays zero, which shows as 0.00.
        holder.goodsText.setText(goods.toString().trim());
        // Rounds half up to two places for display, so 45.305 shows as 45.31. toPlainString keeps
        // the amount out of exponent notation.
        holder.priceText.setText(context.getString(R.string.rmb) + total.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ConfirmOrderActivity.class);
                intent.putExtra("goodsCombo", combo);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return combos == null ? 0 : combos.size();
    }

    static class ComboHolder extends RecyclerView.ViewHolder {
        final TextView goodsText, priceText, buyButton;

        ComboHolder(View itemView) {
            super(itemView);
            goodsText = (TextView) itemView.findViewById(R.id.tv_combo_goods);
            priceText = (TextView) itemView.findViewById(R.id.tv_combo_price);
            buyButton = (TextView) itemView.findViewById(R.id.tv_combo_buy);
        }
    }
}
