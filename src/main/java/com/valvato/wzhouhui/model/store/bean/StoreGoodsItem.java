package com.valvato.wzhouhui.model.store.bean;

import com.valvato.wzhouhui.model.cart.bean.CartGoodsItem;

/**
 * A goods of a store's goods search: the goods item of the goods lists (id, title, picture, prices, tags).
 */
public class StoreGoodsItem extends CartGoodsItem {
}
