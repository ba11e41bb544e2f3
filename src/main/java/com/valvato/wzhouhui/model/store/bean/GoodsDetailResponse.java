/*
 * Parses a response text into this object and fills data from its "data" object through
 * GoodsDetail.parse.
 */
package com.valvato.wzhouhui.model.store.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The answer of "store.goodsDetail": its goods, or null from parse when the answer is no success.
 */
public class GoodsDetailResponse implements Serializable {
    public GoodsDetail data;

    public GoodsDetailResponse parse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject dataJson = json.optJSONObject("data");
            // Gives null for a code other than 0, for a missing code (read as -1) or for a missing
            // data object. Text that is not valid JSON also gives null, through the catch.
            if (json.optInt("code", -1) != 0 || dataJson == null) {
                return null;
            }
            data = GoodsDetail.parse(dataJson);
            return this;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
