/*
 * Records one goods id that was taken down, with a time value and the source it was taken down
 * from, set through the constructor or the setters.
 */
package com.valvato.wzhouhui.bean;

public class BeanDownline {
    private String goodsId;
    private long time;//下架时间
    private String from_downline;//从哪里下架

    public BeanDownline(String goodsId, long time, String from_downline) {
        this.goodsId = goodsId;
        this.time = time;
        this.from_downline = from_downline;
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

    /**
     * Joins goodsId and from_downline with a comma and leaves time out; for example g1 and cart
     * give g1,cart.
     */
    @Override
    public String toString() {
        return getGoodsId() + "," + getFrom_downline();
    }
}
