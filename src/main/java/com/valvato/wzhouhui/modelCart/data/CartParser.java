/*
 * parseCart reads the text twice. Gson first builds the whole CartBean; then org.json walks
 * data.cartList and replaces cartGoods with a flat list of CartProduct lines. Each line gets its
 * group's base info, promotion and error, plus flags for its position in the group. isEmpty is the
 * null-safe test for the result, which may be null.
 */
package com.valvato.wzhouhui.modelCart.data;

import com.valvato.wzhouhui.bean.CartBean;
import com.valvato.wzhouhui.modelCart.bean.CartBaseInfo;
import com.valvato.wzhouhui.modelCart.bean.CartErrorInfo;
import com.valvato.wzhouhui.modelCart.bean.CartFullminusBean;
import com.valvato.wzhouhui.modelCart.bean.CartProduct;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the server's answer to a cart command (cart.cart, cart.add, cart.edit, cart.update, cart.delete).
 * The envelope and the cart totals are read by Gson. When data holds "cartList", the lines come in groups
 * (one per warehouse or promotion: baseInfo, fullMinusSign, errorInfo, goods) and are flattened into
 * cartGoods: the first line of a group shows the group's name and promotion strip, the last one its total
 * and its error note.
 */
public class CartParser {

    /**
     * One instance is shared by every parse; Gson keeps no state between fromJson calls.
     */
    private static final Gson gson = new Gson();

    /** The cart, or null when the text is no cart answer. */
    public static CartBean parseCart(String json) {
        // Any exception, from malformed text to a goods entry that is not an object, lands in the
        // catch below and yields null. So null also means the text could not be read.
        try {
            JSONObject root = new JSONObject(json);
            CartBean cartBean = gson.fromJson(json, CartBean.class);
            JSONObject data = root.optJSONObject("data");
            JSONArray groups = data == null ? null : data.optJSONArray("cartList");
            // Without data or cartList, the Gson result comes back unchanged and keeps whatever
            // cartGoods Gson read itself; only a cartList answer replaces it.
            if (cartBean == null || cartBean.getData() == null || groups == null) {
                return cartBean;
            }
            ArrayList<CartProduct> products = new ArrayList<CartProduct>();
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.optJSONObject(i);
                JSONArray goods = group == null ? null : group.optJSONArray("goods");
                // A group with no goods is skipped whole, so its baseInfo and errorInfo reach no
                // line.
                if (goods == null || goods.length() == 0) {
                    continue;
                }
                JSONObject base = group.optJSONObject("baseInfo");
                JSONObject fullMinus = group.optJSONObject("fullMinusSign");
                JSONObject error = group.optJSONObject("errorInfo");
                for (int j = 0; j < goods.length(); j++) {
                    CartProduct product = gson.fromJson(goods.getJSONObject(j).toString(), CartProduct.class);
                    if (base != null) {
                        product.setCartBaseInfo(new CartBaseInfo(base));
                    }
                    if (fullMinus != null) {
                        CartFullminusBean fullminusBean = new CartFullminusBean(fullMinus);
                        // id and code_desc are written again from the group JSON after
                        // construction; optString gives an empty string for a missing key.
                        fullminusBean.setId(fullMinus.optString("id"));
                        fullminusBean.setCode_desc(fullMinus.optString("code_desc"));
                        product.setFullMinusSignBean(fullminusBean);
                        product.setFullMinus(true);
                    }
                    if (error != null) {
                        CartErrorInfo errorInfo = new CartErrorInfo();
                        errorInfo.setCode(error.optInt("code"));
                        errorInfo.setMsg(error.optString("msg"));
                        product.setCartErrorInfo(errorInfo);
                    }
                    product.setShowStorage(j == 0);
                    product.setShowNyuanNjian(j == 0);
                    product.setShowToalPrice(j == goods.length() - 1);
                    product.setShowErrorInfo(error != null && j == goods.length() - 1);
                    products.add(product);
                }
            }
            // Set even when every group was skipped, which leaves an empty list that isEmpty
            // reports as empty.
            cartBean.getData().setCartGoods(products);
            return cartBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** True when there is no cart or it holds no lines. */
    public static boolean isEmpty(CartBean cartBean) {
        // Each level is checked before the next call, so null anywhere counts as empty instead of
        // throwing.
        return cartBean == null || cartBean.getData() == null || cartBean.getData().getCartGoods() == null
                || cartBean.getData().getCartGoods().isEmpty();
    }
}
