/*
 * Its single public list is read directly. GoodsComboAdapter skips a null list, and every
 * CartGoodsItem in the list is serialized with the combo.
 */
package com.valvato.wzhouhui.model.cart.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Goods bought together, handed from screen to screen in an Intent; products are the goods of
 * the combination, each with the count to order.
 */
public class GoodsCombo implements Serializable {
    public ArrayList<CartGoodsItem> products;
}
