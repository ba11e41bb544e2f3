/*
 * Displays money lines, each a name, a notice and an amount, as BaseAdapter rows. getView inflates
 * each row once and keeps its three TextViews in a CartMoneyViewHolder stored as the view tag. On
 * every bind it resets the strike-through and the click handling, so a recycled row keeps nothing
 * from its earlier item. A row whose item has a non-empty url opens WebViewActivity with that url.
 */
package com.valvato.wzhouhui.modelCart.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCart.bean.ConfirmMoneyList;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class CartMoneyAdapter extends BaseAdapter {
    /**
     * Held by reference; when it is null, getCount reports zero, so no rows are requested.
     */
    private ArrayList<ConfirmMoneyList> moneyItems;
    private Context context;

    public CartMoneyAdapter(Context context, ArrayList<ConfirmMoneyList> moneyItems) {
        this.context = context;
        this.moneyItems = moneyItems;
    }


    @Override
    public int getCount() {
        return moneyItems == null ? 0 : moneyItems.size();
    }

    @Override
    public Object getItem(int i) {
        return moneyItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CartMoneyViewHolder viewHolder;

        // A null view means no recycled row is available, so the layout is inflated and its views
        // are looked up once; otherwise the holder saved in the tag is reused.
        if (view == null) {
            //用来取得convertView中的控件
            view = LayoutInflater.from(context).inflate(R.layout.item_cart_money, null);
            viewHolder = new CartMoneyViewHolder();
            viewHolder.nameView = (TextView) view.findViewById(R.id.name);
            viewHolder.noticeView = (TextView) view.findViewById(R.id.notice);
            viewHolder.moneyView = (TextView) view.findViewById(R.id.money);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CartMoneyViewHolder) view.getTag();
        }

        final ConfirmMoneyList item = (ConfirmMoneyList) getItem(i);
        // Only the exact string "1" strikes the amount through. setFlags replaces the paint's
        // whole flag set, and the else branch clears it because a recycled row may still carry the
        // strike from another item.
        if ("1".equals(item.getUnderline())) {
            viewHolder.moneyView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewHolder.moneyView.getPaint().setFlags(0);
        }

        viewHolder.nameView.setText(item.getName());
        viewHolder.noticeView.setText(item.getTag());
        viewHolder.moneyView.setText(item.getMoney());
        // The null assignment in the else branch is needed because a recycled row may still hold a
        // listener that would open the previous item's url.
        if (!TextUtils.isEmpty(item.getUrl())) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    Intent intent = new Intent(context, WebViewActivity.class);
                    // NEW_TASK lets the start succeed even when the stored context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", item.getUrl());
                    context.startActivity(intent);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            view.setOnClickListener(null);
        }

        return view;
    }

    static class CartMoneyViewHolder {
        TextView nameView;
        TextView noticeView;
        TextView moneyView;
    }
}
