/*
 * Groups one warehouse section of the confirmation preview: its summary bean, its error code and
 * message, and the products listed under it. The parser sets all three on every group it adds to
 * the list, so none of them is null for a parsed group.
 */
package com.valvato.wzhouhui.modelCart.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class NewOrderGoodsAndInfo implements Serializable {
    ArrayList<CartProduct> goods_list;
    NewOrderBaseInfoBean baseInfo;

    public ArrayList<CartProduct> getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(ArrayList<CartProduct> goods_list) {
        this.goods_list = goods_list;
    }

    public NewOrderBaseInfoBean getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(NewOrderBaseInfoBean baseInfo) {
        this.baseInfo = baseInfo;
    }

    public NewOrderConfirmErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(NewOrderConfirmErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }

    NewOrderConfirmErrorInfo errorInfo;

}
