/*
 * Wraps one AfterSaleListDataBean under a data field, with plain accessors.
 */
package com.valvato.wzhouhui.bean;

public class AfterSaleListData {
    private AfterSaleListDataBean data;

    public AfterSaleListDataBean getData() {
        return data;
    }

    public void setData(AfterSaleListDataBean data) {
        this.data = data;
    }
}
