/*
 * Three public entry points share parseData, which checks the reply's code as text and hands the
 * "data" string to a fresh Gson; goods list and goods search both parse to GoodsListData.
 */
package com.valvato.wzhouhui.model.category.parser;

import com.google.gson.Gson;
import com.valvato.wzhouhui.model.category.brand.GoodsListData;
import com.valvato.wzhouhui.model.store.bean.StoreSearchResult;

import org.json.JSONObject;

/**
 * Reads the "data" of the goods list, goods search and store search answers into their beans
 * (Gson names are the JSON keys). A reply that is not code "0" or does not parse gives null.
 */
public class CategoryParser {

    public static GoodsListData parseGoodsList(String response) {
        return parseData(response, GoodsListData.class);
    }

    public static GoodsListData parseSearchGoods(String response) {
        return parseData(response, GoodsListData.class);
    }

    public static StoreSearchResult parseSearchResult(String response) {
        return parseData(response, StoreSearchResult.class);
    }

    private static <T> T parseData(String response, Class<T> type) {
        try {
            JSONObject json = new JSONObject(response);
            // optString turns a numeric 0 into "0", so both forms pass; a missing code gives an
            // empty string and so null.
            if (!"0".equals(json.optString("code"))) {
                return null;
            }
            // A missing data key yields an empty string, for which Gson returns null.
            return new Gson().fromJson(json.optString("data"), type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
