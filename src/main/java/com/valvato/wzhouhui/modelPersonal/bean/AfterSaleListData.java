package com.valvato.wzhouhui.modelPersonal.bean;

/**
 * Outer wrapper whose data field carries one paged after-sale list payload.
 */
public class AfterSaleListData {

    private AfterSaleListDataBean data;

    public AfterSaleListDataBean getData() {
        return data;
    }

    public void setData(AfterSaleListDataBean data) {
        this.data = data;
    }
}
