/*
 * Tree of read-only holders for the checkout answer's data, filled in by CheckoutResponseParser
 * and read through getters. From the root, a screen reaches the address, the real-name record,
 * cartInfo with its goods groups, price block and notice, and checkoutData.couponData with a
 * coupon list. Every class is Serializable, so the whole answer can be passed on in an Intent. Any
 * branch may be null when its key was absent.
 */
package com.valvato.wzhouhui.model.cart.bean;

import com.valvato.wzhouhui.model.mine.bean.Coupon;
import com.valvato.wzhouhui.model.mine.bean.IdCardPerson;
import com.valvato.wzhouhui.modelCart.bean.AddressInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The "data" of the checkout answer, read by Gson (field names are the JSON keys): the delivery
 * address, the buyer's real-name record, the cart (goods groups, prices, notice) and the coupons
 * the order can use.
 */
public class CheckoutResponse implements Serializable {
    private AddressInfo address;
    private RealnameInfo realnameInfo;
    private CartInfo cartInfo;
    private CheckoutData checkoutData;

    public AddressInfo getAddress() {
        return address;
    }

    public RealnameInfo getRealnameInfo() {
        return realnameInfo;
    }

    public CartInfo getCartInfo() {
        return cartInfo;
    }

    public CheckoutData getCheckoutData() {
        return checkoutData;
    }

    /**
     * Its one field is public and read directly, unlike the getter-based classes around it.
     */
    public static class RealnameInfo implements Serializable {
        public IdCardPerson idCardPerson;
    }

    public static class CartInfo implements Serializable {
        private ArrayList<GoodsGroup> goodsGroups;
        private PriceInfo priceInfo;
        private Notice notice;

        public ArrayList<GoodsGroup> getGoodsGroups() {
            return goodsGroups;
        }

        public PriceInfo getPriceInfo() {
            return priceInfo;
        }

        public Notice getNotice() {
            return notice;
        }
    }

    public static class PriceInfo implements Serializable {
        /**
         * Amounts are kept as the strings sent, so they can be shown without reformatting.
         */
        private String totalLabel;
        private String payAmount;
        /**
         * Usable and unusable coupons come in separate lists. defaultCoupon is a third Coupon sent
         * on its own, and nothing here checks that it is in availCoupons.
         */
        private ArrayList<Coupon> availCoupons;
        private ArrayList<Coupon> unavailCoupons;
        private Coupon defaultCoupon;

        public String getTotalLabel() {
            return totalLabel;
        }

        public String getPayAmount() {
            return payAmount;
        }

        public ArrayList<Coupon> getAvailCoupons() {
            return availCoupons;
        }

        public ArrayList<Coupon> getUnavailCoupons() {
            return unavailCoupons;
        }

        public Coupon getDefaultCoupon() {
            return defaultCoupon;
        }
    }

    public static class Notice implements Serializable {
        private String message;

        public String getMessage() {
            return message;
        }
    }

    public static class CheckoutData implements Serializable {
        private CouponData couponData;

        public CouponData getCouponData() {
            return couponData;
        }
    }

    /**
     * A further coupon list, reached through checkoutData and independent of the two in PriceInfo.
     */
    public static class CouponData implements Serializable {
        private ArrayList<Coupon> coupons;

        public ArrayList<Coupon> getCoupons() {
            return coupons;
        }
    }
}
