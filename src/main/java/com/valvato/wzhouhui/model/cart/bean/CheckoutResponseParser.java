/*
 * Builds a new Gson on each call and maps the JSON onto CheckoutResponse by field name. Malformed
 * text makes Gson throw JsonSyntaxException.
 */
package com.valvato.wzhouhui.model.cart.bean;

import com.google.gson.Gson;

/**
 * Reads the "data" text of the checkout answer into a CheckoutResponse; null when the text is
 * empty.
 */
public class CheckoutResponseParser {

    public static CheckoutResponse parse(String json) {
        return new Gson().fromJson(json, CheckoutResponse.class);
    }
}
