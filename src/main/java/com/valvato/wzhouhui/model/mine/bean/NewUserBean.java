/*
 * Carries the gift flag as an int and its picture address as plain fields; nothing here reads the
 * flag, so what each number means is left to the caller.
 */
package com.valvato.wzhouhui.model.mine.bean;

/**
 * 资料完善后的新人礼：是否送券（send_coupon）和券的图片
 */
public class NewUserBean {
    private int sendCoupon;
    private String sendCouponPic;

    public int getSendCoupon() {
        return sendCoupon;
    }

    public void setSendCoupon(int sendCoupon) {
        this.sendCoupon = sendCoupon;
    }

    public String getSendCouponPic() {
        return sendCouponPic;
    }

    public void setSendCouponPic(String sendCouponPic) {
        this.sendCouponPic = sendCouponPic;
    }
}
