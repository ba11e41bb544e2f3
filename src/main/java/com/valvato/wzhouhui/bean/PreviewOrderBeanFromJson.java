/*
 * Turns the JSON text of an order preview response into a PreviewOrderBean. The top-level fields
 * are copied first. A PreviewOrderData is then attached and filled from data.cartInfos in this
 * order: money totals, coupons, the consignee address, then the cart goods. Each step writes
 * straight into the shared orderData and its PayProduct, so when a later step throws, the outer
 * catch keeps whatever was already set and the bean is still returned. Missing keys read as
 * org.json defaults: empty strings, 0, NaN or false.
 */
package com.valvato.wzhouhui.bean;

import com.valvato.wzhouhui.modelCart.bean.AddressInfo;
import com.valvato.wzhouhui.modelCart.bean.CartProduct;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取订单预览的数据
 */

public class PreviewOrderBeanFromJson {

    /**
     * Parse failures are logged by the outer catch rather than thrown to the caller; for text that
     * is not a JSON object, the returned bean has none of its fields set.
     */
    public static PreviewOrderBean getPreviewOrderBean(String jsonStr) {
        PreviewOrderBean previewOrderBean = new PreviewOrderBean();

        try {
            JSONObject objectJson = new JSONObject(jsonStr);
            previewOrderBean.setCode(objectJson.optString("code"));
            previewOrderBean.setMsg(objectJson.optString("msg"));
            previewOrderBean.setCmd(objectJson.optString("cmd"));
            previewOrderBean.setUid(objectJson.optString("uid"));
            previewOrderBean.setTime(objectJson.optString("time"));
            JSONObject dataJson = objectJson.optJSONObject("data");
            PreviewOrderData orderData = new PreviewOrderData();
            // Attached before any nested reads. If data or its cartInfos object is missing, the
            // next reads throw a NullPointerException into the outer catch, and this empty
            // PreviewOrderData stays attached rather than null.
            previewOrderBean.setData(orderData);
            JSONObject cartInfos = dataJson.optJSONObject("cartInfos");
            // 赋值
            orderData.setDiscountMoney(cartInfos.optString("discountMoney"));
            orderData.setGoodsAmount(cartInfos.optString("goodsAmount"));
            orderData.setOrderAmount(cartInfos.optString("orderAmount"));
            orderData.setPayAmount(cartInfos.optString("payAmount"));
            orderData.setTotalShipFee(cartInfos.optString("totalShipFee"));
            orderData.setTotalTariff(cartInfos.optString("totalTariff"));
            orderData.setFullMinusMoney(cartInfos.optString("fullMinusMoney"));
            orderData.setTotalThreeSaving(cartInfos.optString("totalThreeSaving"));
            // A missing isHasFreeTax key reads as false.
            orderData.setHasFreeTax(cartInfos.optBoolean("isHasFreeTax"));

//           解析优惠券信息
            ArrayList<Coupon> coupons = new ArrayList<Coupon>();
            AddressInfo addressInfo = new AddressInfo();
            PayProduct mPayProduct = new PayProduct();

            // The PayProduct is attached now, but its cart list is filled only after the coupons
            // and address are parsed.
            orderData.setProducts(mPayProduct);


            try {   //优惠券为数组
                // optJSONArray returns null when availCoupons is absent or not an array; the
                // length call then throws, which sends control to the object-format fallback
                // below.
                JSONArray jsonArray = cartInfos.optJSONArray("availCoupons"); //优惠券的信息
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws on a non-object element. Coupons added before it stay
                    // in the list, and the fallback then appends to that same list.
                    JSONObject coupons_item = jsonArray.getJSONObject(i);
                    Coupon coupon = new Coupon();
                    coupon.setStartDate(coupons_item.optString("startDate"));
                    coupon.setEndDate(coupons_item.optString("endDate"));
                    coupon.setShowAimTitle(coupons_item.optString("showAimTitle"));
                    coupon.setShowDiscountMoney(coupons_item.optString("showDiscountMoney"));
                    coupon.setShowDiscountTitle(coupons_item.optString("showDiscountTitle"));
                    coupon.setId(coupons_item.optString("couponId"));
                    coupon.setCode(coupons_item.optString("code"));
                    coupons.add(coupon);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try { //否则按 data 下的对象格式解析
                    // The fallback looks for availCoupons directly under data, not under
                    // cartInfos, and treats it as an object whose values are coupon objects. Order
                    // follows the key iterator, and the keys themselves are discarded.
                    JSONObject coupons_result = dataJson.optJSONObject("availCoupons"); //优惠券的信息
                    Iterator<String> it = coupons_result.keys();
                    while (it.hasNext()) { // 遍历JSONObject
                        String key = it.next().toString();
                        // optJSONObject returns null for a non-object value; the next read then
                        // throws, which ends the fallback with the coupons gathered so far.
                        JSONObject coupons_item = coupons_result.optJSONObject(key);
                        Coupon coupon = new Coupon();
                        coupon.setStartDate(coupons_item.optString("startDate"));
                        coupon.setEndDate(coupons_item.optString("endDate"));
                        coupon.setShowAimTitle(coupons_item.optString("showAimTitle"));
                        coupon.setShowDiscountMoney(coupons_item.optString("showDiscountMoney"));
                        coupon.setShowDiscountTitle(coupons_item.optString("showDiscountTitle"));
                        coupon.setId(coupons_item.optString("couponId"));
                        coupon.setCode(coupons_item.optString("code"));
                        coupons.add(coupon);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // Set even when both formats fail, so once parsing reaches this point, getCoupons
            // returns a list, possibly empty, rather than null.
            orderData.setCoupons(coupons);
            /**
             * 解析address信息
             */
            try {
                JSONObject consignees = dataJson.optJSONObject("consignee");
                // Without a consignee object, the address on orderData stays null; the empty
                // AddressInfo created above is attached only when that object is present.
                if (consignees != null) {
                    addressInfo.setAddress_id(consignees.optString("address_id"));
                    addressInfo.setUsername(consignees.optString("username"));
                    addressInfo.setCountry(consignees.optString("country"));
                    addressInfo.setProvince(consignees.optString("province"));
                    addressInfo.setCity(consignees.optString("city"));
                    addressInfo.setDistrict(consignees.optString("district"));
                    addressInfo
                            .setAddressline(consignees.optString("addressline"));
                    addressInfo.setZipcode(consignees.optString("zipcode"));
                    addressInfo.setTel(consignees.optString("tel"));
                    orderData.setAddress(addressInfo);
                }
            } catch (Exception e) {

            }
            /**
             * 解析商品信息
             */
            ArrayList<CartProduct> cartProducts = new ArrayList<CartProduct>();
            // The empty list is attached before the loop, so if cartGoods is missing and the
            // length call throws, cart_list is an empty list rather than null.
            mPayProduct.setCart_list(cartProducts);
            // Reads cartInfos from data a second time; this is the same object used for the totals
            // above.
            JSONArray cartInfos_item = dataJson.optJSONObject("cartInfos").optJSONArray("cartGoods");
            for (int i = 0; i < cartInfos_item.length(); i++) {
                JSONObject cart_good = cartInfos_item.getJSONObject(i);
                CartProduct cart_good_obj = new CartProduct();
                // For absent keys, optInt and optLong give 0 and optDouble gives NaN, so a missing
                // price shows up as NaN rather than zero.
                cart_good_obj.setGoods_number(cart_good.optInt("goods_number"));
                cart_good_obj.setIs_checked(cart_good.optInt("is_checked"));
                cart_good_obj.setGoods_stock(cart_good.optInt("goods_number"));
                cart_good_obj.setGoods_id(cart_good.optString("goods_id"));
                cart_good_obj.setGoods_title(cart_good.optString("goods_title"));
                cart_good_obj.setMarket_price(cart_good.optDouble("market_price"));
                cart_good_obj.setGoods_price(cart_good.optDouble("goods_price"));
                cart_good_obj.setSubtotal(cart_good.optDouble("subtotal"));
                cart_good_obj.setShipFee(cart_good.optDouble("shipFee"));
                cart_good_obj.setThumbImg(cart_good.optString("thumbImg"));
                cart_good_obj.setPromote_end_date(cart_good.optLong("promote_end_date"));
                cart_good_obj.setPromote_start_date(cart_good.optLong("promote_start_date"));
                cart_good_obj.setPromote_price(cart_good.optDouble("promote_price"));
                cart_good_obj.setPromote(cart_good.optBoolean("isPromote"));


                ArrayList<String> pic = new ArrayList<String>();
                String[] temp = cart_good.optString("pic").replace("[", "")
                        .replace("]", "").split(",");
                if (temp != null) {
                    for (int j = 0; j < temp.length; j++) {
                        String tempstr = temp[j].replace("\"", "");
                        if (tempstr.length() > 0) {
                            pic.add(tempstr);
                        }
                    }
                }
                // Goods are added only after their whole entry is read. A non-object element makes
                // getJSONObject throw, which stops the loop and drops that element and every one
                // after it.
                cartProducts.add(cart_good_obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return previewOrderBean;
    }
}
