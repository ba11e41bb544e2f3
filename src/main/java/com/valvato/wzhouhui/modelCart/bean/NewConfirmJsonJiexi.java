/*
 * Turns the JSON text of an order-confirmation preview into a NewConfirmDataBean tree with four
 * parts: the consignee address, an order-level summary with coupons and money rows, an error code
 * and message, and a list of warehouse groups. Each group carries its own summary, error and
 * goods. One static method does all of it with the lenient opt getters, so a missing string key
 * reads as "" rather than throwing. The first exception ends parsing; it is printed and swallowed,
 * and the partly filled top bean is returned. The cart section is attached only after every group
 * has been read.
 */
package com.valvato.wzhouhui.modelCart.bean;

import android.text.TextUtils;

import com.valvato.wzhouhui.bean.Coupon;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewConfirmJsonJiexi {

    /**
     * Never returns null. The consignee is set only when "consignee" is a JSON object, and
     * cartInfos is set only when the whole cart section parsed without an exception. The input
     * must be JSON object text containing a "cartInfos" object; malformed text throws inside the
     * try and yields the bare bean.
     */
    public static NewConfirmDataBean getPreviewOrderBean(String data) {
        NewConfirmDataBean preViewOrderBeanTop = new NewConfirmDataBean();
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(data);
            AddressInfo addressInfo = new AddressInfo();
            JSONObject consignee = jsonObject.optJSONObject("consignee");
            // "cartInfos" is required: every later read goes through infos. Without it the next
            // line throws before the consignee is copied, so the result comes back with nothing
            // set.
            JSONObject infos = jsonObject.optJSONObject("cartInfos");
            // 商品List
            JSONArray goodsAndInfoBeans = infos.optJSONArray("groupList");
            // 订单信息表
            JSONObject baseInfo = infos.optJSONObject("baseInfo");
            // 错误码
            JSONObject errorInfo = infos.optJSONObject("errorInfo");

            // Built up through the rest of the method and attached to the top bean only at the
            // end. A failure anywhere in the cart section therefore leaves cartInfos unset, even
            // though the consignee may already be filled.
            NewCartInfoBean newCartInfoBean = new NewCartInfoBean();
            // Each address field falls back to "" when its key is absent, because optString
            // returns an empty string for a missing name.
            if (null != consignee) {
                addressInfo.setAddress_id(consignee.optString("address_id"));
                addressInfo.setUsername(consignee.optString("username"));
                addressInfo.setCountry(consignee.optString("country"));
                addressInfo.setProvince(consignee.optString("province"));
                addressInfo.setCity(consignee.optString("city"));
                addressInfo.setDistrict(consignee.optString("district"));
                addressInfo.setAddressline(consignee.optString("addressline"));
                addressInfo.setZipcode(consignee.optString("zipcode"));
                addressInfo.setTel(consignee.optString("tel"));
                preViewOrderBeanTop.setConsignee(addressInfo);
            }
            // informBean is attached to the cart bean only inside this branch. Without a
            // "baseInfo" object, the cart's base info stays unset.
            NewOrderConfirmBaseInfo informBean = new NewOrderConfirmBaseInfo();
            if (null != baseInfo) {
                informBean.setOrderAmount(baseInfo.optString("orderAmount"));
                informBean.setTotalThreeSaving(baseInfo.optString("totalThreeSaving"));
                ArrayList<Coupon> availCouponsList = new ArrayList<>();
                ArrayList<Coupon> unAvailCouponsList = new ArrayList<>();
                // usedCoupon is read twice, as a string and as an object. For a JSON object value,
                // optString returns its JSON text, and a missing key gives "". Both reads must
                // succeed for the used coupon to be filled.
                String usedCoupon = baseInfo.optString("usedCoupon");
                JSONObject usedJson = baseInfo.optJSONObject("usedCoupon");
                JSONArray jsonArray = baseInfo.optJSONArray("moneyList");
                JSONArray available = baseInfo.optJSONArray("availCoupons");
                // moneyList, availCoupons and unavailCoupons must all be arrays. optJSONArray
                // returns null otherwise, and the length() call then ends parsing in the catch,
                // leaving cartInfos unset.
                for (int i = 0; i < available.length(); i++) {
                    JSONObject childJson = available.optJSONObject(i);
                    Coupon coupon = new Coupon();
                    coupon.setStartDate(childJson.optString("startDate"));
                    coupon.setEndDate(childJson.optString("endDate"));
                    coupon.setShowAimTitle(childJson.optString("showAimTitle"));
                    coupon.setShowDiscountMoney(childJson.optString("showDiscountMoney"));
                    coupon.setShowDiscountTitle(childJson.optString("showDiscountTitle"));
                    // The server's "couponId" key becomes the coupon's id. The other fields map
                    // one to one by name.
                    coupon.setId(childJson.optString("couponId"));
                    coupon.setCode(childJson.optString("code"));
                    coupon.setCode_desc(childJson.optString("code_desc"));
                    coupon.setTag(childJson.optString("tag"));
                    availCouponsList.add(coupon);
                }
                // Same mapping as for the available coupons, collected into a separate list that
                // keeps the server's order.
                JSONArray unavailCoupon = baseInfo.optJSONArray("unavailCoupons");
                for (int i = 0; i < unavailCoupon.length(); i++) {
                    JSONObject childJson = unavailCoupon.optJSONObject(i);
                    Coupon coupon = new Coupon();
                    coupon.setStartDate(childJson.optString("startDate"));
                    coupon.setEndDate(childJson.optString("endDate"));
                    coupon.setShowAimTitle(childJson.optString("showAimTitle"));
                    coupon.setShowDiscountMoney(childJson.optString("showDiscountMoney"));
                    coupon.setShowDiscountTitle(childJson.optString("showDiscountTitle"));
                    coupon.setId(childJson.optString("couponId"));
                    coupon.setCode(childJson.optString("code"));
                    coupon.setCode_desc(childJson.optString("code_desc"));
                    coupon.setTag(childJson.optString("tag"));
                    unAvailCouponsList.add(coupon);
                }
                // Created even when no coupon is in use, so the summary's used coupon is an empty
                // Coupon rather than null whenever baseInfo was present.
                Coupon coupon = new Coupon();
                // Example: "usedCoupon": "" gives an empty string and a null usedJson, so the
                // coupon stays empty. "usedCoupon": {"couponId":"7"} passes both checks, and the
                // id becomes "7".
                if (usedJson != null && !StringUtils.isEmpty(usedCoupon)) {
                    coupon.setStartDate(usedJson.optString("startDate"));
                    coupon.setEndDate(usedJson.optString("endDate"));
                    coupon.setShowAimTitle(usedJson.optString("showAimTitle"));
                    coupon.setShowDiscountMoney(usedJson
                            .optString("showDiscountMoney"));
                    coupon.setShowDiscountTitle(usedJson
                            .optString("showDiscountTitle"));
                    coupon.setId(usedJson.optString("couponId"));
                    coupon.setCode(usedJson
                            .optString("code"));
                    coupon.setCode_desc(usedJson
                            .optString("code_desc"));
                    coupon.setTag(usedJson
                            .optString("tag"));
                }
                // Rows keep server order, and every field stays text. A numeric money of 19.9 is
                // stored as the string "19.9".
                ArrayList<ConfirmMoneyList> confirmMoneyLists = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    ConfirmMoneyList confirmMoneyList = new ConfirmMoneyList();
                    JSONObject childJson = jsonArray.optJSONObject(i);
                    confirmMoneyList.setMoney(childJson.optString("money"));
                    confirmMoneyList.setName(childJson.optString("name"));
                    confirmMoneyList.setTag(childJson.optString("tag"));
                    confirmMoneyList.setUnderline(childJson
                            .optString("underline"));
                    confirmMoneyList.setRemark(childJson.optString("remark"));
                    confirmMoneyList.setUrl(childJson.optString("url"));
                    confirmMoneyLists.add(confirmMoneyList);
                }
                informBean.setAvailCoupons(availCouponsList);
                informBean.setUnAvailCoupons(unAvailCouponsList);
                informBean.setBargainMoney(baseInfo
                        .optString("bargainMoney"));
                informBean.setBk_num(baseInfo.optString("bk_num"));
                informBean.setDiscountMoney(baseInfo
                        .optString("discountMoney"));
                informBean.setFullMinusMoney(baseInfo
                        .optString("fullMinusMoney"));
                informBean.setGfSetPasswd(baseInfo
                        .optString("gfSetPasswd"));
                informBean.setGiftcardMoney(baseInfo
                        .optString("giftcardMoney"));
                informBean.setGoodsAmount(baseInfo
                        .optString("goodsAmount"));
                informBean.setIsHasFreeTax(baseInfo
                        .optString("isHasFreeTax"));
                informBean.setMoneyList(confirmMoneyLists);
                informBean.setPayAmount(baseInfo
                        .optString("payAmount"));
                // Always a Coupon object here, either filled or empty, depending on the check
                // above.
                informBean.setUsedCoupon(coupon);
                informBean.setTotalTariff(baseInfo
                        .optString("totalTariff"));
                informBean.setTotalGoodsNums(baseInfo
                        .optString("totalGoodsNums"));
                informBean.setTotalShipFee(baseInfo
                        .optString("totalShipFee"));
                newCartInfoBean.setBaseInfo(informBean);
            }

            // 错误码
            NewOrderConfirmErrorInfo errorInfo1 = new NewOrderConfirmErrorInfo();
            if (null != errorInfo) {
                // optInt gives 0 when code is missing or not numeric, and coerces numeric text, so
                // "code":"3" yields 3. A missing msg gives "".
                int code = errorInfo.optInt("code");
                String msg = errorInfo.optString("msg");
                errorInfo1.setCode(code);
                errorInfo1.setMsg(msg);
            }
            newCartInfoBean.setErrorInfo(errorInfo1);
            ArrayList<NewOrderGoodsAndInfo> list = new ArrayList<>();
            // Each group must have a "baseInfo" object plus "moneyList" and "goods_list" arrays,
            // since none of them is null-checked. A group is added to the list only after its
            // goods are read.
            for (int i = 0; i < goodsAndInfoBeans.length(); i++) {
                NewOrderGoodsAndInfo orderGoodsAndInfo = new NewOrderGoodsAndInfo();
                NewOrderBaseInfoBean orderBaseInfoBean = new NewOrderBaseInfoBean();
                NewOrderConfirmErrorInfo errorInfo2 = new NewOrderConfirmErrorInfo();

                JSONObject orderobj = goodsAndInfoBeans.optJSONObject(i);
                JSONObject baseInfo1 = orderobj.optJSONObject("baseInfo");
                JSONObject errorInfo5 = orderobj.optJSONObject("errorInfo");
                JSONArray goods_list = orderobj.optJSONArray("goods_list");
                orderBaseInfoBean.setApp_stock_name(baseInfo1
                        .optString("app_stock_name"));
                orderBaseInfoBean.setBargainId(baseInfo1
                        .optString("bargainId"));
                orderBaseInfoBean.setBargainMoney(baseInfo1
                        .optString("bargainMoney"));
                orderBaseInfoBean.setBk_num(baseInfo1.optString("bk_num"));
                orderBaseInfoBean.setDiscountMoney(baseInfo1
                        .optString("discountMoney"));
                orderBaseInfoBean.setFullMinusMoney(baseInfo1
                        .optString("fullMinusMoney"));
                orderBaseInfoBean.setGiftcardMoney(baseInfo1
                        .optString("giftcardMoney"));
                orderBaseInfoBean.setGoodsAmount(baseInfo1
                        .optString("goodsAmount"));
                orderBaseInfoBean.setIsHasFreeTax(baseInfo1
                        .optString("isHasFreeTax"));
                orderBaseInfoBean.setName(baseInfo1.optString("name"));
                orderBaseInfoBean.setPayAmount(baseInfo1.optString("payAmount"));
                orderBaseInfoBean.setPriority(baseInfo1.optString("priority"));
                orderBaseInfoBean.setSource(baseInfo1.optString("source"));
                orderBaseInfoBean
                        .setStock_code(baseInfo1.optString("stock_code"));
                orderBaseInfoBean
                        .setStock_name(baseInfo1.optString("stock_name"));
                orderBaseInfoBean.setTotalText(baseInfo1.optString("totalText"));
                orderBaseInfoBean.setTotalGoodsNums(baseInfo1
                        .optString("totalGoodsNums"));
                orderBaseInfoBean.setTotalShipFee(baseInfo1
                        .optString("totalShipFee"));
                orderBaseInfoBean.setTotalTariff(baseInfo1
                        .optString("totalTariff"));
                orderBaseInfoBean.setTotalThreeSaving(baseInfo1
                        .optString("totalThreeSaving"));
                orderBaseInfoBean.setUrl(baseInfo1.optString("url"));
                orderBaseInfoBean
                        .setOrderAmount(baseInfo1.optString("orderAmount"));
                // Same row mapping as the order-level money list, but scoped to this group.
                JSONArray jsonArray = baseInfo1.optJSONArray("moneyList");
                ArrayList<ConfirmMoneyList> confirmMoneyLists = new ArrayList<>();
                for (int k = 0; k < jsonArray.length(); k++) {
                    ConfirmMoneyList confirmMoneyList = new ConfirmMoneyList();
                    JSONObject childJson = jsonArray.optJSONObject(k);
                    confirmMoneyList.setMoney(childJson.optString("money"));
                    confirmMoneyList.setName(childJson.optString("name"));
                    confirmMoneyList.setTag(childJson.optString("tag"));
                    confirmMoneyList.setUnderline(childJson
                            .optString("underline"));
                    confirmMoneyList.setRemark(childJson.optString("remark"));
                    confirmMoneyList.setUrl(childJson.optString("url"));
                    confirmMoneyLists.add(confirmMoneyList);
                }
                orderBaseInfoBean.setMoneyList(confirmMoneyLists);
                orderGoodsAndInfo.setBaseInfo(orderBaseInfoBean);
                // As at order level, the group always gets an error holder, and it is filled only
                // when the group has an "errorInfo" object.
                if (null != errorInfo5) {
                    int code = errorInfo5.optInt("code");
                    String msg = errorInfo5.optString("msg");
                    errorInfo2.setCode(code);
                    errorInfo2.setMsg(msg);
                }
                orderGoodsAndInfo.setErrorInfo(errorInfo2);
                ArrayList<CartProduct> cartProducts = new ArrayList<>();
                for (int k = 0; k < goods_list.length(); k++) {
                    JSONObject childJson = goods_list.optJSONObject(k);
                    CartProduct cartProduct = new CartProduct();
                    // Numeric reads use fixed defaults: optInt and optLong give 0, optBoolean
                    // gives false and optDouble gives NaN. A product without "promote_price"
                    // therefore gets NaN, not 0.
                    cartProduct.setGoods_number(childJson.optInt("goods_number"));
                    cartProduct.setIs_checked(childJson.optInt("is_checked"));
                    cartProduct.setGoods_stock(childJson.optInt("goods_number"));
                    cartProduct.setGoods_id(childJson.optString("goods_id"));
                    cartProduct.setGoods_title(childJson
                            .optString("goods_title"));
                    cartProduct.setMarket_price(childJson.optDouble("market_price"));
                    cartProduct.setGoods_price(childJson.optDouble("goods_price"));
                    cartProduct.setSubtotal(childJson.optDouble("subtotal"));
                    cartProduct.setShipFee(childJson.optDouble("shipFee"));
                    cartProduct.setThumbImg(childJson.optString("thumbImg"));
                    cartProduct.setPromote_end_date(childJson.optLong("promote_end_date"));
                    cartProduct.setPromote_start_date(childJson.optLong("promote_start_date"));
                    cartProduct.setPromote_price(childJson.optDouble("promote_price"));
                    // The JSON key is "isPromote", while the setter is setPromote.
                    cartProduct.setPromote(childJson.optBoolean("isPromote"));
                    // The product is added before its tags are set. The list holds the same
                    // object, so the tags set below still show up through it.
                    cartProducts.add(cartProduct);
                    ArrayList<String> tagList = new ArrayList<>();
                    JSONArray tagsArray = childJson.optJSONArray("tags");
                    // Only object entries with a non-empty name are kept. For example,
                    // [{"name":"A"},{"name":""},"B"] yields ["A"], because optJSONObject returns
                    // null for "B". A product without "tags" still gets an empty list, not null.
                    if (tagsArray != null && tagsArray.length() > 0) {
                        for (int j = 0; j < tagsArray.length(); j++) {
                            JSONObject object = tagsArray.optJSONObject(j);
                            if (object != null) {
                                String name = object.optString("name");
                                if (!TextUtils.isEmpty(name)) {
                                    tagList.add(name);
                                }
                            }
                        }
                    }
                    cartProduct.setTags(tagList);
                }
                orderGoodsAndInfo.setGoods_list(cartProducts);
                list.add(orderGoodsAndInfo);
            }
            newCartInfoBean.setGroupList(list);
            preViewOrderBeanTop.setCartInfos(newCartInfoBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return preViewOrderBeanTop;
    }

}
