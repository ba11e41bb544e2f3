/*
 * Wraps CartManager for one store. addGoods and the -/+ buttons write to the shared cart, and
 * notifyChanged then reports the store's new count to the listener. The panel is a PopupWindow
 * rebuilt from the cart's current items every time it is shown. After each count change it is
 * redrawn, or closed once the store's cart is empty. getTotalPrice and isCollected read the cart
 * afresh on every call, and goToPay closes the panel before it leaves the screen.
 */
package com.valvato.wzhouhui.model.store.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.model.store.activity.StoreConfirmOrderActivity;
import com.valvato.wzhouhui.model.store.bean.StoreCartInfo;
import com.valvato.wzhouhui.model.store.bean.StoreCartItem;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.support.db.CartManager;

import java.util.ArrayList;

/**
 * A store screen's cart: adds goods to the store's cart, sums it, shows it in a panel above the cart bar
 * (each goods with its count and -/+), and goes to the order confirmation (after sign-in).
 */
public class StoreCartHelper {

    private final Activity activity;
    private final View anchor;
    private final String storeId;
    private final OnCartChangeListener listener;
    /**
     * The panel shown last. It is replaced on every showCartPanel call and is null until the first
     * one.
     */
    private PopupWindow panel;

    public StoreCartHelper(Activity activity, View anchor, String storeId, OnCartChangeListener listener) {
        this.activity = activity;
        this.anchor = anchor;
        this.storeId = storeId;
        this.listener = listener;
    }

    /**
     * Fetched on each use rather than kept in a field, so every method sees the cart's current
     * contents.
     */
    private CartManager cart() {
        return CartManager.getInstance(activity);
    }

    private void notifyChanged() {
        // With no listener, cart changes still happen; only the count report is skipped.
        if (listener != null) {
            listener.onCartCountChanged(cart().getStoreGoodsCount(storeId));
        }
    }

    public void addGoods(StoreCartItem goods) {
        cart().addGoods(goods);
        notifyChanged();
    }

    /** What the ticked goods of the store's cart cost together. */
    public double getTotalPrice(String storeId) {
        // The storeId parameter, not the field, picks the cart. Only items with selected == 1
        // count. Example: ticked items at 3.5 x2 and 10 x1, plus an unticked one, give 17.0.
        double total = 0;
        for (StoreCartItem item : cart().getStoreCartItems(storeId)) {
            if (item.getSelected() == 1) {
                total += item.getPrice() * item.getCount();
            }
        }
        return total;
    }

    /**
     * Returns the same value as getTotalPrice for the given store.
     */
    public double getCartAmount(String storeId) {
        return getTotalPrice(storeId);
    }

    /** True when the store's cart holds more of a goods than its stock, so it can't be settled. */
    public boolean isCollected(String storeId) {
        // Stops at the first item whose count is above its stock, so one such item is enough. An
        // empty cart gives false.
        for (StoreCartItem item : cart().getStoreCartItems(storeId)) {
            if (item.getCount() > item.getStock()) {
                return true;
            }
        }
        return false;
    }

    public boolean isCartPanelShowing() {
        return panel != null && panel.isShowing();
    }

    public void hideCartPanel() {
        if (isCartPanelShowing()) {
            panel.dismiss();
        }
    }

    /** Shows the store's cart over the screen: a row per goods with its count and -/+ buttons. */
    public void showCartPanel(final StoreCartInfo info) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFFFFFFFF);
        TextView title = new TextView(activity);
        title.setText(info.getStoreName());
        list.addView(title);
        // Read from the cart on each call, so the counts shown are always the current ones.
        ArrayList<StoreCartItem> items = cart().getStoreCartItems(storeId);
        for (final StoreCartItem item : items) {
            LinearLayout row = new LinearLayout(activity);
            TextView name = new TextView(activity);
            name.setText(item.getGoodsName() + " x" + item.getCount());
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(countButton("-", item, -1, info));
            row.addView(countButton("+", item, 1, info));
            list.addView(row);
        }
        // Any open panel is dismissed first, so only one panel is on screen and the new one
        // replaces it.
        hideCartPanel();
        panel = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Without an anchor, the window's decor view is the parent.
        View parent = anchor != null ? anchor : activity.getWindow().getDecorView();
        View bar = activity.findViewById(R.id.layout_bottom); // the cart bar stays uncovered: its icon closes the panel
        // The y offset from the bottom is the bar's height. With no layout_bottom view, the panel
        // sits at the very bottom.
        panel.showAtLocation(parent, Gravity.BOTTOM, 0, bar != null ? bar.getHeight() : 0);
    }

    private TextView countButton(String text, final StoreCartItem item, final int change, final StoreCartInfo info) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setPadding(24, 8, 24, 8);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // change is -1 or +1. Example: with count 3 and stock 3, "+" gives 4, which is
                // above 3, so nothing happens. "-" gives 2, and the minus case is always written
                // to the cart.
                int count = item.getCount() + change;
                if (change > 0 && count > item.getStock()) {
                    return;
                }
                cart().setGoodsCount(storeId, item.getGoodsId(), count);
                notifyChanged();
                // The panel is rebuilt from the cart so the row shows the new count. It closes
                // once the store holds no goods.
                if (cart().getStoreGoodsCount(storeId) > 0) {
                    showCartPanel(info);
                } else {
                    hideCartPanel();
                }
            }
        });
        return button;
    }

    /** Goes to the order confirmation of the store's cart; a guest signs in first. */
    public void goToPay(StoreCartInfo info) {
        hideCartPanel();
        // A guest is sent to LoginActivity and the order screen is not opened. Pay has to be
        // tapped again after sign-in.
        if (!LoginManager.getInstance().isLoggedIn()) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            return;
        }
        Intent intent = new Intent(activity, StoreConfirmOrderActivity.class);
        // The store id comes from info, not from the helper's storeId.
        intent.putExtra("storeId", info.getStoreId());
        activity.startActivity(intent);
    }
}
