/*
 * Keeps every store's cart goods in one list in memory, loaded once from preferences when the
 * shared instance is created. Each change rewrites the whole list as JSON under one key. Items are
 * matched by store id plus goods id. The reading methods return the stored objects themselves.
 */
package com.valvato.wzhouhui.support.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvato.wzhouhui.model.store.bean.StoreCartItem;

import java.util.ArrayList;

/**
 * The store carts, one per store, kept on the phone (the app's preferences): each goods with its count,
 * price, stock and whether it is ticked.
 */
public class CartManager {

    private static final String PREFS = "store_cart";
    private static final String KEY = "items";
    private static CartManager instance;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    /**
     * The in-memory list is what all methods read and change; save copies it to preferences.
     */
    private ArrayList<StoreCartItem> items;

    private CartManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // With nothing saved, "[]" gives an empty list; a null result is also replaced by an empty
        // list.
        ArrayList<StoreCartItem> saved = gson.fromJson(prefs.getString(KEY, "[]"),
                new TypeToken<ArrayList<StoreCartItem>>() {
                }.getType());
        items = saved == null ? new ArrayList<StoreCartItem>() : saved;
    }

    /**
     * Keeps only the application context, so a screen passed in here is not held.
     */
    public static synchronized CartManager getInstance(Context context) {
        if (instance == null) {
            instance = new CartManager(context);
        }
        return instance;
    }

    private void save() {
        // The whole list is serialised on every change, and apply writes it in the background.
        prefs.edit().putString(KEY, gson.toJson(items)).apply();
    }

    private StoreCartItem find(String storeId, String goodsId) {
        for (StoreCartItem item : items) {
            // Stored items must have a non-null store id and goods id, since equals is called on
            // them.
            if (item.getStoreId().equals(storeId) && item.getGoodsId().equals(goodsId)) {
                return item;
            }
        }
        return null;
    }

    /** The goods of a store's cart. */
    public ArrayList<StoreCartItem> getStoreCartItems(String storeId) {
        // A new list holding the stored item objects themselves, so changing an item through it
        // changes the cart without saving.
        ArrayList<StoreCartItem> list = new ArrayList<>();
        for (StoreCartItem item : items) {
            if (item.getStoreId().equals(storeId)) {
                list.add(item);
            }
        }
        return list;
    }

    public ArrayList<StoreCartItem> getStoreGoods(String storeId) {
        return getStoreCartItems(storeId);
    }

    /** How many pieces a store's cart holds. */
    public int getStoreGoodsCount(String storeId) {
        int count = 0;
        for (StoreCartItem item : getStoreCartItems(storeId)) {
            // Example: two goods with counts 2 and 3 give 5.
            count += item.getCount();
        }
        return count;
    }

    /** How many pieces of a goods a store's cart holds. */
    public int getGoodsCount(String storeId, String goodsId) {
        StoreCartItem item = find(storeId, goodsId);
        return item == null ? 0 : item.getCount();
    }

    /** Takes the newest name, picture, price and stock of a goods already in the cart; count and tick stay. */
    public void saveGoods(StoreCartItem goods) {
        StoreCartItem item = find(goods.getStoreId(), goods.getGoodsId());
        // Goods that are not in the cart are ignored, and nothing is saved.
        if (item != null) {
            item.setGoodsName(goods.getGoodsName());
            item.setImage(goods.getImage());
            item.setPrice(goods.getPrice());
            item.setStock(goods.getStock());
            save();
        }
    }

    /** One more piece of the goods in its store's cart (ticked). */
    public void addGoods(StoreCartItem goods) {
        StoreCartItem item = find(goods.getStoreId(), goods.getGoodsId());
        if (item == null) {
            // A new item is built from the given fields, so the caller's object does not become
            // part of the cart.
            item = new StoreCartItem();
            item.setStoreId(goods.getStoreId());
            item.setGoodsId(goods.getGoodsId());
            item.setGoodsName(goods.getGoodsName());
            item.setImage(goods.getImage());
            item.setPrice(goods.getPrice());
            item.setStock(goods.getStock());
            items.add(item);
        }
        item.setCount(item.getCount() + 1);
        // Adding ticks the goods, even if it was unticked before.
        item.setSelected(1);
        save();
    }

    /** Sets the count of a goods; 0 takes it out of the cart. */
    public void setGoodsCount(String storeId, String goodsId, int count) {
        StoreCartItem item = find(storeId, goodsId);
        if (item != null) {
            // A count of zero or less removes the goods. Unknown goods are ignored without saving.
            if (count <= 0) {
                items.remove(item);
            } else {
                item.setCount(count);
            }
            save();
        }
    }

    public void clearStoreCart(String storeId) {
        // removeAll finds the very same objects that getStoreCartItems collected.
        items.removeAll(getStoreCartItems(storeId));
        save();
    }
}
