/*
 * Turns the "store.show" text into StoreBean objects for the stores tab, one per element of
 * data.store_list, in the server's order. Any exception while reading, including text that is not
 * JSON, is printed, and the stores read before it are what the list returns.
 */
package com.valvato.wzhouhui.model.store.helper;

import com.valvato.wzhouhui.model.store.bean.StoreBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reads the stores of "store.show" (data.store_list); an answer that can't be read gives an empty list.
 */
public class StoreListParser {

    public ArrayList<Serializable> parse(String response) {
        ArrayList<Serializable> list = new ArrayList<>();
        try {
            JSONObject data = new JSONObject(response).optJSONObject("data");
            // A reply without data or without store_list gives an empty list, and no exception is
            // thrown.
            JSONArray stores = data == null ? null : data.optJSONArray("store_list");
            for (int i = 0; stores != null && i < stores.length(); i++) {
                JSONObject json = stores.optJSONObject(i);
                StoreBean store = new StoreBean();
                store.setId(json.optString("id"));
                store.setName(json.optString("store_name"));
                store.setLogo(json.optString("store_image"));
                store.setAddress(json.optString("store_address"));
                store.setPhone(json.optString("phone"));
                store.setDistance(json.optString("distance_format"));
                // A missing or non-numeric floor_price or delivery_fee is read as 0.
                store.setMinDeliveryPrice(json.optDouble("floor_price", 0));
                store.setDeliveryFee(json.optDouble("delivery_fee", 0));
                list.add(store);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
