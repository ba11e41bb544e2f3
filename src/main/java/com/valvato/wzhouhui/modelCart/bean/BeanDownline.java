/*
 * Holds one record of a cart product found off the shelf: the goods id, the timestamp of
 * detection, the page tag it was seen on, and the store and staff ids. The single constructor sets
 * all five values, and setters can replace them.
 */
package com.valvato.wzhouhui.modelCart.bean;

/**
 * 购物车中检索到商品下架的记录
 */

public class BeanDownline {
    /**商品的id*/
    private String goodsId;
    /**检索到商品下架时候的时间戳*/
    private long time;
    /**商品下架时候对应的页面的tag*/
    private String from_downline;
    /**门店id*/
    private String store_id;
    /**员工id*/
    private String staff_id;

    public BeanDownline(String goodsId, long time, String from_downline,
                        String store_id, String staff_id) {
        this.goodsId = goodsId;
        this.time = time;
        this.from_downline = from_downline;
        this.store_id = store_id;
        this.staff_id = staff_id;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getFrom_downline() {
        return from_downline;
    }

    public void setFrom_downline(String from_downline) {
        this.from_downline = from_downline;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getStaff_id() {
        return staff_id;
    }

    public void setStaff_id(String staff_id) {
        this.staff_id = staff_id;
    }

    @Override
    public String toString() {
        // Joins only goodsId and from_downline with a comma, so goodsId 101 with tag home gives
        // 101,home; time, store id and staff id are left out.
        return this.getGoodsId() + "," + this.getFrom_downline();
    }

}
