/*
 * Two public strings, read directly. It is Serializable because GoodsItem holds a list of them.
 */
package com.valvato.wzhouhui.model.cart.bean;

import java.io.Serializable;

/**
 * A tag on an order's goods line (full-minus, gift…): its name and the page it links to.
 */
public class GoodsTag implements Serializable {
    public String name;
    public String url;
}
