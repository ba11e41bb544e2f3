package com.valvato.wzhouhui.bean;

import java.io.Serializable;

/**
 * One goods entry of a goods list (cart_list, search results); no screen reads its fields.
 */
public class GoodsInfo implements Serializable {
}
