/*
 * Carries one order's detail as strings, plus a nested product bean, in a serializable holder.
 * Most getters return the stored value as is. The money getters for group-buy, full-minus,
 * bargain, original goods amount, shipping and tariff return "0" for absent values, so callers can
 * show or parse them without null checks. Equality and hashing look only at orderSn, so two beans
 * with the same order number count as the same order whatever their other fields hold.
 */
package com.valvato.wzhouhui.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class OrderDetailItemBean implements Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes instances serialized earlier fail
     * to deserialize.
     */
    private static final long serialVersionUID = 1L;

    String orderType;
    String orderId;
    String waybill_number; // 物流单号
    String durtime;
    String create_time;
    String turnover_time;
    String isExistAddress;
    String address;
    String couponId;  //优惠券id
    String couponPrice;  //优惠券金额
    String commission;  //佣金
    String gift_money;
    String totalprice;  //合计
    String totalTariff; //关税
    String shipping_fee;
    String username;
    String phone_num;
    String product_num;
    String orderSn;
    String limitTime;
    String fullMinusSaving; //满减三免优惠
    String bargainMoney; //砍价优惠的金额
    String yuan_goods_amount;
    String tuan_money;       //拼团优惠

    /**
     * Written together with this bean when it is serialized; ProductNextBean implements
     * Serializable.
     */
    ProductNextBean products;


    @Override
    public String toString() {
        // Each field is joined with string concatenation, so null fields print as the text "null"
        // instead of throwing.
        return "OrderDetailItemBean [orderType=" + orderType + ", orderId="
                + orderId + ", waybill_number=" + waybill_number + ", durtime="
                + durtime + ", create_time=" + create_time
                + ", turnover_time=" + turnover_time + ", isExistAddress="
                + isExistAddress + ", address=" + address + ", couponId="
                + couponId + ", couponPrice=" + couponPrice + ", commission="
                + commission + ", gift_money=" + gift_money + ", totalprice="
                + totalprice + ", shipping_fee=" + shipping_fee + ", username="
                + username + ", phone_num=" + phone_num + ", product_num="
                + product_num + ", orderSn=" + orderSn + ", limitTime="
                + limitTime + ", products=" + products + "]";
    }


    /**
     * Returns the group-buy discount, or "0" when the value is null, empty or the literal text
     * "null". For example, a stored "null" yields "0", while "12.5" is returned unchanged.
     */
    public String getTuan_money() {
        if (!TextUtils.isEmpty(tuan_money) && !"null".equals(tuan_money)) {
            return tuan_money;
        }
        return "0";
    }

    public void setTuan_money(String tuan_money) {
        this.tuan_money = tuan_money;
    }

    /**
     * Same fallback as the group-buy getter: null, empty or the text "null" all become "0".
     */
    public String getFullMinusSaving() {
        if (!TextUtils.isEmpty(fullMinusSaving) && !"null".equals(fullMinusSaving)) {
            return fullMinusSaving;
        }
        return "0";
    }

    public void setFullMinusSaving(String fullMinusSaving) {
        this.fullMinusSaving = fullMinusSaving;
    }

    /**
     * Bargain discount with the same "0" fallback for null, empty or "null" input.
     */
    public String getBargainMoney() {
        if (!TextUtils.isEmpty(bargainMoney) && !"null".equals(bargainMoney)) {
            return bargainMoney;
        }
        return "0";
    }

    public void setBargainMoney(String bargainMoney) {
        this.bargainMoney = bargainMoney;
    }

    /**
     * Original goods amount with the same "0" fallback for null, empty or "null" input.
     */
    public String getYuan_goods_amount() {
        if (!TextUtils.isEmpty(yuan_goods_amount) && !"null".equals(yuan_goods_amount)) {
            return yuan_goods_amount;
        }
        return "0";
    }

    public void setYuan_goods_amount(String yuan_goods_amount) {
        this.yuan_goods_amount = yuan_goods_amount;
    }

    public String getGift_money() {
        return gift_money;
    }

    public void setGift_money(String gift_money) {
        this.gift_money = gift_money;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public String getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(String limitTime) {
        this.limitTime = limitTime;
    }

    public String getProduct_num() {
        return product_num;
    }

    public void setProduct_num(String product_num) {
        this.product_num = product_num;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getWaybill_number() {
        return waybill_number;
    }

    public void setWaybill_number(String waybill_number) {
        this.waybill_number = waybill_number;
    }

    public String getDurtime() {
        return durtime;
    }

    public void setDurtime(String durtime) {
        this.durtime = durtime;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getTurnover_time() {
        return turnover_time;
    }

    public void setTurnover_time(String turnover_time) {
        this.turnover_time = turnover_time;
    }

    public String getIsExistAddress() {
        return isExistAddress;
    }

    public void setIsExistAddress(String isExistAddress) {
        this.isExistAddress = isExistAddress;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(String couponPrice) {
        this.couponPrice = couponPrice;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }

    /**
     * Only null or empty fall back to "0" here; unlike the discount getters above, the literal
     * text "null" is returned as is.
     */
    public String getShipping_fee() {
        if (TextUtils.isEmpty(shipping_fee)) {
            return "0";
        }
        return shipping_fee;
    }

    public void setShipping_fee(String shipping_fee) {
        this.shipping_fee = shipping_fee;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    public ProductNextBean getProducts() {
        return products;
    }

    public void setProducts(ProductNextBean products) {
        this.products = products;
    }

    public String getTotalTariff() {
        // Same rule as the shipping getter: null or empty becomes "0", and any other text,
        // including "null", is returned.
        return TextUtils.isEmpty(totalTariff)?"0":totalTariff;
    }

    public void setTotalTariff(String totalTariff) {
        this.totalTariff = totalTariff;
    }

    @Override
    public int hashCode() {
        // The hash depends on orderSn alone, matching equals. A null orderSn gives 31 * 1 + 0 =
        // 31, so every bean without an order number lands in the same bucket.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((orderSn == null) ? 0 : orderSn.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes, so a subclass instance never equals a plain OrderDetailItemBean
        // even with the same orderSn.
        if (getClass() != obj.getClass())
            return false;
        OrderDetailItemBean other = (OrderDetailItemBean) obj;
        // Two null order numbers count as equal; otherwise the strings must match exactly.
        if (orderSn == null) {
            if (other.orderSn != null)
                return false;
        } else if (!orderSn.equals(other.orderSn))
            return false;
        return true;
    }


}
