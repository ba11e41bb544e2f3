/*
 * Turns the JSON answers for store after-sales and order details into bean objects, and starts the
 * next step for a store order. Both parsers catch every exception and return null, so callers need
 * only a null check to detect an unreadable answer. payOrder starts the shared pay chooser marked
 * as coming from a store. reorder rebuilds the store's cart from the order's goods, then opens
 * order confirmation, which reads that cart by store id.
 */
package com.valvato.wzhouhui.model.store.adapter.helper;

import android.app.Activity;
import android.content.Intent;

import com.valvato.wzhouhui.model.cart.activity.PayWayChooserActivity;
import com.valvato.wzhouhui.model.store.activity.StoreConfirmOrderActivity;
import com.valvato.wzhouhui.model.store.bean.AfterSalePage;
import com.valvato.wzhouhui.model.store.bean.GoodsItem;
import com.valvato.wzhouhui.model.store.bean.OrderDetail;
import com.valvato.wzhouhui.model.store.bean.OrderGoods;
import com.valvato.wzhouhui.model.store.bean.StoreCartItem;
import com.valvato.wzhouhui.support.db.CartManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the store order answers ("store.aftersalesList", "store.orderDetail") and starts what a store order
 * offers next: paying it, or ordering its goods again.
 */
public class AfterSaleParser {

    /** A page of the after-sales list; null when the answer can't be read. */
    public AfterSalePage parseAfterSales(String response) {
        try {
            // A missing or non-object "data" gives null.
            JSONObject data = new JSONObject(response).optJSONObject("data");
            if (data == null) {
                return null;
            }
            AfterSalePage page = new AfterSalePage();
            JSONArray list = data.optJSONArray("list");
            // A missing "list" gives a page with no items, not null.
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    // An entry that is not an object makes the next line throw; the catch below
                    // then returns null for the whole page.
                    JSONObject row = list.optJSONObject(i);
                    AfterSalePage.Item item = new AfterSalePage.Item();
                    item.orderSn = row.optString("order_sn");
                    item.goodsId = row.optString("goods_id");
                    item.goodsName = row.optString("goods_name");
                    item.goodsImage = row.optString("goods_image");
                    item.statusText = row.optString("status_text");
                    item.storeName = row.optString("store_name");
                    // A refund amount that is missing or not a number reads as 0.
                    item.refundAmount = row.optDouble("refund_amount", 0);
                    page.list.add(item);
                }
            }
            JSONObject pagination = data.optJSONObject("pagination");
            // Without "pagination", the page numbers keep the bean's defaults.
            if (pagination != null) {
                page.currentPage = pagination.optInt("curPageNo");
                page.totalPage = pagination.optInt("totalPage");
            }
            return page;
        } catch (Exception e) {
            // Any parse error, including input that is not JSON, ends here and gives null.
            e.printStackTrace();
            return null;
        }
    }

    /** A store order; null when the answer is no success. */
    public OrderDetail parseOrderDetail(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            // Only a "code" of 0 counts as success. A missing code reads as -1, so it fails too,
            // as does a missing "data".
            if (json.optInt("code", -1) != 0 || data == null) {
                return null;
            }
            OrderDetail order = new OrderDetail();
            order.orderId = data.optString("order_id");
            order.orderSn = data.optString("order_sn");
            order.statusText = data.optString("status_text");
            order.payAmount = data.optDouble("pay_amount", 0);
            order.goodsAmount = data.optDouble("goods_amount", 0);
            order.shippingFee = data.optDouble("shipping_fee", 0);
            order.minOrderAmount = data.optDouble("min_order_amount", 0);
            order.consignee = data.optString("consignee");
            order.tel = data.optString("tel");
            order.address = data.optString("address");
            order.receivingTime = data.optString("receiving_time");
            order.postscript = data.optString("postscript");
            order.addTime = data.optString("add_time");
            // A missing "store" object leaves all store fields unset.
            JSONObject store = data.optJSONObject("store");
            if (store != null) {
                order.storeId = store.optString("store_id");
                order.storeName = store.optString("store_name");
                order.storeLogo = store.optString("store_logo");
                order.storeAddress = store.optString("store_address");
                order.storePhone = store.optString("store_phone");
            }
            JSONArray goods = data.optJSONArray("goods_list");
            // The null check inside the loop condition turns a missing array into zero passes; the
            // same holds for progress and buttons.
            for (int i = 0; goods != null && i < goods.length(); i++) {
                JSONObject g = goods.optJSONObject(i);
                OrderGoods item = new OrderGoods();
                item.goodsId = g.optString("goods_id");
                item.title = g.optString("goods_name");
                // Price and quantity are kept as the strings sent, not parsed into numbers.
                item.price = g.optString("price");
                item.quantity = g.optString("goods_number");
                item.imageUrl = g.optString("goods_image");
                order.goodsList.add(item);
            }
            JSONArray progress = data.optJSONArray("progress");
            for (int i = 0; progress != null && i < progress.length(); i++) {
                OrderDetail.Progress step = new OrderDetail.Progress();
                step.title = progress.optJSONObject(i).optString("title");
                step.time = progress.optJSONObject(i).optString("time");
                order.progress.add(step);
            }
            JSONArray buttons = data.optJSONArray("buttons");
            for (int i = 0; buttons != null && i < buttons.length(); i++) {
                OrderDetail.ActionButton button = new OrderDetail.ActionButton();
                button.text = buttons.optJSONObject(i).optString("text");
                // Each button keeps its label, an action value for the caller to act on, and a
                // tip.
                button.action = buttons.optJSONObject(i).optString("action");
                button.tip = buttons.optJSONObject(i).optString("tip");
                order.actionButtons.add(button);
            }
            return order;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Opens the pay way chooser for a store order. */
    public void payOrder(Activity activity, String payAmount, String orderSn, String orderId) {
        Intent intent = new Intent(activity, PayWayChooserActivity.class);
        // "from_store" tells the chooser this is a store order; the amount goes as a string under
        // "totalGoodsPrice".
        intent.putExtra("from", "from_store");
        intent.putExtra("order_sn", orderSn);
        intent.putExtra("order_id", orderId);
        intent.putExtra("totalGoodsPrice", payAmount);
        activity.startActivity(intent);
    }

    /** Puts the order's goods into the store's cart again (in the same counts) and confirms a new order. */
    public void reorder(Activity activity, String storeName, String storeId, String storeLogo, String storeAddress,
                        String storePhone, double shippingFee, double minOrderAmount, ArrayList<GoodsItem> goods) {
        CartManager cart = CartManager.getInstance(activity);
        // The store's cart is emptied first, so it ends up holding only the reordered goods.
        cart.clearStoreCart(storeId);
        for (GoodsItem item : goods) {
            StoreCartItem cartItem = new StoreCartItem();
            cartItem.setStoreId(storeId);
            cartItem.setGoodsId(item.getGoodsId());
            cartItem.setGoodsName(item.getTitle());
            cartItem.setImage(item.getImageUrl());
            cartItem.setPrice(item.getPrice());
            // The item's maximum quantity becomes the cart stock.
            cartItem.setStock(item.getMaxQuantity());
            // Each item is added before its count is set, since setGoodsCount works on goods
            // already in the cart. For example, 2 of an item are added and then set to 2.
            cart.addGoods(cartItem);
            cart.setGoodsCount(storeId, item.getGoodsId(), item.getQuantity());
        }
        // The confirmation screen gets only the store id and reads the goods from the cart just
        // filled.
        Intent intent = new Intent(activity, StoreConfirmOrderActivity.class);
        intent.putExtra("storeId", storeId);
        activity.startActivity(intent);
    }
}
