/*
 * Holds one order line as five public text fields with no parsing, so price and quantity stay
 * strings.
 */
package com.valvato.wzhouhui.model.store.bean;

import java.io.Serializable;

/**
 * A goods of a store order as "store.orderDetail" answers it (texts as the server sends them).
 */
public class OrderGoods implements Serializable {
    public String goodsId;
    public String title;
    public String price;
    public String quantity;
    public String imageUrl;
}
