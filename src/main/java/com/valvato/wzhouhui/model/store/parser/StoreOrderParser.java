/*
 * Builds a StoreOrderInfo from the "store.checkout" reply. code and msg are always set. When data
 * exists, the parser also reads the store status, one StoreCartItem per goods_list entry, the
 * amounts and the delivery-time choices. Any exception while reading gives null, so callers must
 * check for null as well as reading code.
 */
package com.valvato.wzhouhui.model.store.parser;

import com.valvato.wzhouhui.model.store.bean.StoreCartItem;
import com.valvato.wzhouhui.model.store.bean.StoreOrderInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the answer of "store.checkout" into a StoreOrderInfo; null when the text is no JSON.
 */
public class StoreOrderParser {

    public static StoreOrderInfo parse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            StoreOrderInfo info = new StoreOrderInfo();
            // A reply without code reads as -1.
            info.setCode(json.optInt("code", -1));
            info.setMsg(json.optString("msg"));
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                // Without data, only code and msg are set; everything else keeps StoreOrderInfo's
                // defaults.
                return info;
            }
            info.setStoreName(data.optString("store_name"));
            JSONObject status = data.optJSONObject("store_status");
            if (status != null) {
                info.setStoreStatus(new StoreOrderInfo.Status(status.optInt("code"), status.optString("msg")));
            }
            JSONArray goods = data.optJSONArray("goods_list");
            if (goods != null) {
                for (int i = 0; i < goods.length(); i++) {
                    JSONObject g = goods.optJSONObject(i);
                    StoreCartItem item = new StoreCartItem();
                    // Every goods takes the store_id from data, not an id of its own.
                    item.setStoreId(data.optString("store_id"));
                    item.setGoodsId(g.optString("goods_id"));
                    item.setGoodsName(g.optString("goods_name"));
                    item.setImage(g.optString("goods_image"));
                    item.setPrice(g.optDouble("price", 0));
                    item.setCount(g.optInt("goods_number"));
                    item.setStock(g.optInt("stock"));
                    // Every parsed goods is marked selected (1), the same flag StoreCartHelper's
                    // getTotalPrice counts.
                    item.setSelected(1);
                    info.getProducts().add(item);
                }
            }
            // A missing amount is read as 0.
            info.setGoodsAmount(data.optDouble("goods_amount", 0));
            info.setShippingFee(data.optDouble("shipping_fee", 0));
            info.setPayAmount(data.optDouble("pay_amount", 0));
            JSONArray times = data.optJSONArray("delivery_times");
            if (times != null) {
                for (int i = 0; i < times.length(); i++) {
                    // Times are appended to the list StoreOrderInfo already holds, in the server's
                    // order.
                    info.getDeliveryTime().getTimeList().add(times.optString(i));
                }
            }
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
