/*
 * Plain data holder for one order's details, with public fields and no behavior. Money values are
 * strings, while status, product count and shipping count are ints. Nested types describe the
 * shipments with their goods, the status progress and the breakdown rows.
 */
package com.valvato.wzhouhui.modelCart.bean;

import com.valvato.wzhouhui.modelPersonal.bean.CancelInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderInfoBean implements Serializable {
    public String tuan_money;//拼团金额
    public String order_id;
    public String order_sn;
    public String username;
    public String address;
    public int order_status;
    public String status_name;
    public String phone_num;
    public int product_num;
    public String shipping_fee;
    public String gift_money;
    public String coupon_saving;
    public String full_minus_saving;
    public String order_amount;
    public String user_cash;//账户余额
    public String tariff;//税
    public CancelInfo cancelInfo;
    public List<MoneyList> moneyList;//算式
    public Progress progress;//商品状态
    public String pay_time;//时间
    public long add_time;
    public long left_time;
    public String yuan_goods_amount;
    public int shipping_num;
    public String stock_name;//仓库
    public List<Shippings> shippings;//物流信息

    public static class Shippings implements Serializable{
        public String shipping_name;
        public String shipping_no;
        public ArrayList<OrderGoodsBean> goods_list;
    }//物流信息

    /**
     * A non-static inner class, so every Progress holds a reference to an enclosing OrderInfoBean
     * and must be created through one. Serializing a Progress also writes that enclosing order.
     */
    public class Progress implements Serializable {
        public int index;
        public String text;
        public String[] infos;

    }//商品状态

    public static class MoneyList implements Serializable {
        public String name;
        public String money;
        public String tag;
        public String url;
        public String remark;
        public String underline;
    }//算式

}
