/*
 * Describes one goods item in storage: its title, icon, goods price and market price, quantity,
 * id, binding type, the coin price needed to bind it, and several tag fields. Every field is set
 * at once by the twelve-argument constructor and can later be changed by setters, with no checks.
 * It does not implement Serializable, so it cannot be passed where Java serialization is required.
 */
package com.valvato.wzhouhui.modelPersonal.bean;

/**
 * 仓库商品对象
 */
public class BeanStorageGoods {
    private String iconUrl;//商品图标
    private String bindtype;//绑定方式：ios（蓝牙绑定）mobile_model(型号绑定)
    private double bindprice;//需要k币 商品绑定的dsk金益币
    private String goods_title;//商品标题
    private double goods_price;//商品价格
    private double market_price;//市场价
    private int goods_num;//商品数量
    private String goodsId;//商品id
    private int app_tag;
    private int new_goods;
    private String logo;
    /**
     * is_on_sale is a String, not a boolean, so readers must compare its text, for example against
     * "true". Null or any other text must be handled by the code that reads it.
     */
    private String is_on_sale;//商品是否可销售 return true可销售,或者false 不可销售

    /**
     * Arguments must follow this exact order. goods_price and market_price are adjacent doubles,
     * app_tag and new_goods are adjacent ints, and most other parameters are Strings. A swapped
     * pair therefore compiles and stores the wrong values without any error.
     */
    public BeanStorageGoods(String iconUrl, String bindtype, double bindprice, String goods_title, double goods_price, double market_price, int goods_num, String goodsId, int app_tag, int new_goods, String logo, String is_on_sale) {
        this.iconUrl = iconUrl;
        this.bindtype = bindtype;
        this.bindprice = bindprice;
        this.goods_title = goods_title;
        this.goods_price = goods_price;
        this.market_price = market_price;
        this.goods_num = goods_num;
        this.goodsId = goodsId;
        this.app_tag = app_tag;
        this.new_goods = new_goods;
        this.logo = logo;
        this.is_on_sale = is_on_sale;
    }

    public String getIs_on_sale() {
        return is_on_sale;
    }

    public void setIs_on_sale(String is_on_sale) {
        this.is_on_sale = is_on_sale;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBindtype() {
        return bindtype;
    }

    public void setBindtype(String bindtype) {
        this.bindtype = bindtype;
    }

    public double getBindprice() {
        return bindprice;
    }

    public void setBindprice(double bindprice) {
        this.bindprice = bindprice;
    }

    public String getGoods_title() {
        return goods_title;
    }

    public void setGoods_title(String goods_title) {
        this.goods_title = goods_title;
    }

    public double getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(double goods_price) {
        this.goods_price = goods_price;
    }

    public double getMarket_price() {
        return market_price;
    }

    public void setMarket_price(double market_price) {
        this.market_price = market_price;
    }

    public int getGoods_num() {
        return goods_num;
    }

    public void setGoods_num(int goods_num) {
        this.goods_num = goods_num;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public int getApp_tag() {
        return app_tag;
    }

    public void setApp_tag(int app_tag) {
        this.app_tag = app_tag;
    }

    public int getNew_goods() {
        return new_goods;
    }

    public void setNew_goods(int new_goods) {
        this.new_goods = new_goods;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
