/*
 * Builds a goods detail from the data object of a response through parse, which copies each key
 * into a public field with optString, optInt or optDouble. Missing keys therefore give empty
 * strings and zeros rather than errors. The pictures become an array, and the promotion a nested
 * value object, only when those keys hold an array or an object.
 */
package com.valvato.wzhouhui.model.store.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A store's goods as "store.goodsDetail" answers it: the goods, its pictures, price, promotion, stock and
 * sale state, and the store's name, opening state and delivery terms.
 */
public class GoodsDetail implements Serializable {
    public String storeId;
    public String storeName;
    public String goodsId;
    public String goodsName;
    public String goodsDesc;
    public String[] images;
    public double price;
    public Promotion promotion;
    public int stock;
    /** 1 on sale, 2 off sale. */
    public int saleStatus;
    /** 1 the store is open. */
    public int openStatus;
    public String restTip;
    public double minDeliveryPrice;
    public double deliveryFee;

    /**
     * Never returns null. A data object with none of the keys gives a detail with empty strings,
     * zero numbers, and null images and promotion.
     */
    public static GoodsDetail parse(JSONObject data) {
        GoodsDetail detail = new GoodsDetail();
        detail.storeId = data.optString("store_id");
        detail.storeName = data.optString("store_name");
        detail.goodsId = data.optString("goods_id");
        detail.goodsName = data.optString("goods_name");
        detail.goodsDesc = data.optString("goods_desc");
        // images stays null, not a zero-length array, when the key is missing or not an array; an
        // empty JSON array gives a zero-length array.
        JSONArray images = data.optJSONArray("images");
        if (images != null) {
            detail.images = new String[images.length()];
            for (int i = 0; i < images.length(); i++) {
                detail.images[i] = images.optString(i);
            }
        }
        detail.price = data.optDouble("price", 0);
        JSONObject promotion = data.optJSONObject("promotion");
        // With no promotion object the field stays null; a promotion without a price key gets
        // price 0.
        if (promotion != null) {
            detail.promotion = new Promotion(promotion.optDouble("price", 0), promotion.optString("title"));
        }
        detail.stock = data.optInt("stock");
        detail.saleStatus = data.optInt("sale_status");
        detail.openStatus = data.optInt("open_status");
        detail.restTip = data.optString("rest_tip");
        detail.minDeliveryPrice = data.optDouble("min_delivery_price", 0);
        detail.deliveryFee = data.optDouble("delivery_fee", 0);
        return detail;
    }

    /** A promotion price of the goods. */
    public static class Promotion implements Serializable {
        private double price;
        private String title;

        public Promotion(double price, String title) {
            this.price = price;
            this.title = title;
        }

        public double getPrice() {
            return price;
        }

        public String getTitle() {
            return title;
        }
    }
}
