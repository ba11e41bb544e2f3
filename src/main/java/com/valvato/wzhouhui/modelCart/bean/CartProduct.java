/*
 * Models one product line in the shopping cart: ids, titles, prices and promotion window, weight,
 * tariff and shipping figures, quantity, selection state, display flags, and links to the
 * cart-wide CartBaseInfo, a CartErrorInfo and a CartFullminusBean promotion. Objects are built
 * empty, through a 33-argument constructor that leaves out four extras, or through a 37-argument
 * constructor that fills every data field. No constructor sets the four show flags. isUseful
 * decides from the attached promotion's groupType whether the product counts.
 */
package com.valvato.wzhouhui.modelCart.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <pre>
 * desc   : 购物车中的产品数据抽象
 * </pre>
 */

public class CartProduct implements Serializable {
    /**
     * goods_id, goods_sn, cat_id, rec_id and user_id are all Strings; nothing here parses them as
     * numbers.
     */
    private String goods_id;
    private String goods_sn;
    private String goods_title;
    private String cat_id;
    private String brand;
    private String source;
    private String goods_remarks;
    /**
     * Kept as the double supplied; nothing in this class multiplies it into tariffFee.
     */
    private double tariff_percent;
    /**
     * A String rather than a boolean, so its values are whatever the caller stores.
     */
    private String is_free_shipping;
    private String shipping_method;
    /**
     * goods_weight and goods_volume_weight are kept side by side; nothing here picks one of them
     * for shipFee.
     */
    private double goods_weight;
    private double goods_volume_weight;
    private double shop_price;
    private double market_price;
    private double promote_price;
    /**
     * Start and end of the promotion as long values; no method here compares them with the current
     * time or with isPromote.
     */
    private long promote_start_date;
    private long promote_end_date;
    private String url_title;
    private String goods_thumb;
    private String rec_id;
    private int is_checked;
    /**
     * goods_price is held apart from shop_price, market_price and promote_price; no method here
     * chooses among them.
     */
    private double goods_price;
    /**
     * goods_number is stored unchecked; no method here compares it with goods_stock or rejects 0
     * or negative values.
     */
    private int goods_number;
    private String user_id;
    /**
     * Field and getter share the name isPromote, while the setter is setPromote.
     */
    private boolean isPromote;
    /**
     * thumbImg and prodLink are separate from goods_thumb and url_title; each is set
     * independently.
     */
    private String thumbImg;
    private String prodLink;
    /**
     * tariffFee, shipFee and subtotal are stored as given; no method here derives them from price,
     * quantity or percentages.
     */
    private double tariffFee;
    private double shipFee;
    private boolean isFullMinus;
    private double subtotal;
    private int goods_stock;
    /**
     * The promotion this product belongs to, or null for none; isUseful depends on it.
     */
    private CartFullminusBean fullMinusSignBean;
    /**
     * These four show flags are set by no constructor, so they start false and change only through
     * their setters.
     */
    private boolean showNyuanNjian;
    private boolean showStorage;
    private boolean showToalPrice;
    private boolean showErrorInfo;
    private String no_active_info; // 资源位活动id
    /**
     * Stored by reference as passed; the 33-argument constructor leaves it null.
     */
    private ArrayList<String> tags;

    /**
     * Shared cart totals and error details; only the 37-argument constructor and the setters
     * assign them, so both are null otherwise.
     */
    private CartBaseInfo cartBaseInfo;
    private CartErrorInfo cartErrorInfo;

    /**
     * Leaves every reference field null, numbers at 0 and booleans false, to be filled by setters.
     */
    public CartProduct() {
    }

    /**
     * Returns false only when a promotion bean is attached and its groupType is 2. With no bean,
     * or any other groupType such as 0 or 1, it returns true. For example, a bean built from JSON
     * without groupType has groupType 0, so the product counts as useful.
     */
    public boolean isUseful() {
        if (getFullMinusSignBean() == null){
            return true;
        }else {
            if (getFullMinusSignBean().getGroupType() == 2){
                return false;
            }
        }
        return true;
    }

    /**
     * Fills the 33 core fields; no_active_info, tags, cartBaseInfo and cartErrorInfo stay null,
     * and the show flags stay false.
     */
    public CartProduct(String goods_id, String goods_sn, String goods_title, String cat_id, String brand,
                       String source, String goods_remarks, double tariff_percent, String is_free_shipping,
                       String shipping_method, double goods_weight, double goods_volume_weight, double shop_price,
                       double market_price, double promote_price, long promote_start_date, long promote_end_date,
                       String url_title, String goods_thumb, String rec_id, int is_checked, double goods_price,
                       int goods_number, String user_id, boolean isPromote, String thumbImg, String prodLink,
                       double tariffFee, double shipFee, boolean isFullMinus, double subtotal, int goods_stock, CartFullminusBean fullMinusSignBean) {
        this.goods_id = goods_id;
        this.goods_sn = goods_sn;
        this.goods_title = goods_title;
        this.cat_id = cat_id;
        this.brand = brand;
        this.source = source;
        this.goods_remarks = goods_remarks;
        this.tariff_percent = tariff_percent;
        this.is_free_shipping = is_free_shipping;
        this.shipping_method = shipping_method;
        this.goods_weight = goods_weight;
        this.goods_volume_weight = goods_volume_weight;
        this.shop_price = shop_price;
        this.market_price = market_price;
        this.promote_price = promote_price;
        this.promote_start_date = promote_start_date;
        this.promote_end_date = promote_end_date;
        this.url_title = url_title;
        this.goods_thumb = goods_thumb;
        this.rec_id = rec_id;
        this.is_checked = is_checked;
        this.goods_price = goods_price;
        this.goods_number = goods_number;
        this.user_id = user_id;
        this.isPromote = isPromote;
        this.thumbImg = thumbImg;
        this.prodLink = prodLink;
        this.tariffFee = tariffFee;
        this.shipFee = shipFee;
        this.isFullMinus = isFullMinus;
        this.subtotal = subtotal;
        this.goods_stock = goods_stock;
        this.fullMinusSignBean = fullMinusSignBean;
    }

    /**
     * Same as the 33-argument constructor, plus no_active_info, tags, cartBaseInfo and
     * cartErrorInfo. Here fullMinusSignBean sits between tags and cartBaseInfo instead of last, so
     * arguments passed by position must follow this order.
     */
    public CartProduct(String goods_id, String goods_sn, String goods_title, String cat_id, String brand,
                       String source, String goods_remarks, double tariff_percent, String is_free_shipping,
                       String shipping_method, double goods_weight, double goods_volume_weight, double shop_price,
                       double market_price, double promote_price, long promote_start_date, long promote_end_date,
                       String url_title, String goods_thumb, String rec_id, int is_checked, double goods_price,
                       int goods_number, String user_id, boolean isPromote, String thumbImg, String prodLink,
                       double tariffFee, double shipFee, boolean isFullMinus, double subtotal, int goods_stock, String no_active_info,
                       ArrayList<String> tags, CartFullminusBean fullMinusSignBean, CartBaseInfo cartBaseInfo, CartErrorInfo cartErrorInfo) {
        this.goods_id = goods_id;
        this.goods_sn = goods_sn;
        this.goods_title = goods_title;
        this.cat_id = cat_id;
        this.brand = brand;
        this.source = source;
        this.goods_remarks = goods_remarks;
        this.tariff_percent = tariff_percent;
        this.is_free_shipping = is_free_shipping;
        this.shipping_method = shipping_method;
        this.goods_weight = goods_weight;
        this.goods_volume_weight = goods_volume_weight;
        this.shop_price = shop_price;
        this.market_price = market_price;
        this.promote_price = promote_price;
        this.promote_start_date = promote_start_date;
        this.promote_end_date = promote_end_date;
        this.url_title = url_title;
        this.goods_thumb = goods_thumb;
        this.rec_id = rec_id;
        this.is_checked = is_checked;
        this.goods_price = goods_price;
        this.goods_number = goods_number;
        this.user_id = user_id;
        this.isPromote = isPromote;
        this.thumbImg = thumbImg;
        this.prodLink = prodLink;
        this.tariffFee = tariffFee;
        this.shipFee = shipFee;
        this.isFullMinus = isFullMinus;
        this.subtotal = subtotal;
        this.goods_stock = goods_stock;
        this.no_active_info = no_active_info;
        // The list is stored as passed, not copied, so later changes to the caller's list show
        // here.
        this.tags = tags;
        this.fullMinusSignBean = fullMinusSignBean;
        this.cartBaseInfo = cartBaseInfo;
        this.cartErrorInfo = cartErrorInfo;
    }

    public int getGoods_stock() {
        return Integer.MAX_VALUE;
    }

    public void setGoods_stock(int goods_stock) {
        this.goods_stock = goods_stock;
    }

    public boolean isShowNyuanNjian() {
        return showNyuanNjian;
    }

    public void setShowNyuanNjian(boolean showNyuanNjian) {
        this.showNyuanNjian = showNyuanNjian;
    }

    public boolean isShowStorage() {
        return showStorage;
    }

    public void setShowStorage(boolean showStorage) {
        this.showStorage = showStorage;
    }

    public boolean isShowToalPrice() {
        return showToalPrice;
    }

    public void setShowToalPrice(boolean showToalPrice) {
        this.showToalPrice = showToalPrice;
    }

    public boolean isShowErrorInfo() {
        return showErrorInfo;
    }

    public void setShowErrorInfo(boolean showErrorInfo) {
        this.showErrorInfo = showErrorInfo;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_sn() {
        return goods_sn;
    }

    public void setGoods_sn(String goods_sn) {
        this.goods_sn = goods_sn;
    }

    public String getGoods_title() {
        return goods_title;
    }

    public void setGoods_title(String goods_title) {
        this.goods_title = goods_title;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getGoods_remarks() {
        return goods_remarks;
    }

    public void setGoods_remarks(String goods_remarks) {
        this.goods_remarks = goods_remarks;
    }

    public double getTariff_percent() {
        return tariff_percent;
    }

    public void setTariff_percent(double tariff_percent) {
        this.tariff_percent = tariff_percent;
    }

    public String getIs_free_shipping() {
        return is_free_shipping;
    }

    public void setIs_free_shipping(String is_free_shipping) {
        this.is_free_shipping = is_free_shipping;
    }

    public String getShipping_method() {
        return shipping_method;
    }

    public void setShipping_method(String shipping_method) {
        this.shipping_method = shipping_method;
    }

    public double getGoods_weight() {
        return goods_weight;
    }

    public void setGoods_weight(double goods_weight) {
        this.goods_weight = goods_weight;
    }

    public double getGoods_volume_weight() {
        return goods_volume_weight;
    }

    public void setGoods_volume_weight(double goods_volume_weight) {
        this.goods_volume_weight = goods_volume_weight;
    }

    public double getShop_price() {
        return shop_price;
    }

    public void setShop_price(double shop_price) {
        this.shop_price = shop_price;
    }

    public double getMarket_price() {
        return market_price;
    }

    public void setMarket_price(double market_price) {
        this.market_price = market_price;
    }

    public double getPromote_price() {
        return promote_price;
    }

    public void setPromote_price(double promote_price) {
        this.promote_price = promote_price;
    }

    public long getPromote_start_date() {
        return promote_start_date;
    }

    public void setPromote_start_date(long promote_start_date) {
        this.promote_start_date = promote_start_date;
    }

    public long getPromote_end_date() {
        return promote_end_date;
    }

    public void setPromote_end_date(long promote_end_date) {
        this.promote_end_date = promote_end_date;
    }

    public String getUrl_title() {
        return url_title;
    }

    public void setUrl_title(String url_title) {
        this.url_title = url_title;
    }

    public String getGoods_thumb() {
        return goods_thumb;
    }

    public void setGoods_thumb(String goods_thumb) {
        this.goods_thumb = goods_thumb;
    }

    public String getRec_id() {
        return rec_id;
    }

    public void setRec_id(String rec_id) {
        this.rec_id = rec_id;
    }

    /**
     * Returns the raw int; no method here turns it into a boolean.
     */
    public int getIs_checked() {
        return is_checked;
    }

    public void setIs_checked(int is_checked) {
        this.is_checked = is_checked;
    }

    public double getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(double goods_price) {
        this.goods_price = goods_price;
    }

    public int getGoods_number() {
        return goods_number;
    }

    public void setGoods_number(int goods_number) {
        this.goods_number = goods_number;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public boolean isPromote() {
        return isPromote;
    }

    /**
     * Pairs with isPromote() and writes the field of the same name.
     */
    public void setPromote(boolean promote) {
        isPromote = promote;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public String getProdLink() {
        return prodLink;
    }

    public void setProdLink(String prodLink) {
        this.prodLink = prodLink;
    }

    public double getTariffFee() {
        return tariffFee;
    }

    public void setTariffFee(double tariffFee) {
        this.tariffFee = tariffFee;
    }

    public double getShipFee() {
        return shipFee;
    }

    public void setShipFee(double shipFee) {
        this.shipFee = shipFee;
    }

    public boolean isFullMinus() {
        return isFullMinus;
    }

    /**
     * Pairs with isFullMinus(); this flag is independent of whether fullMinusSignBean is set.
     */
    public void setFullMinus(boolean fullMinus) {
        isFullMinus = fullMinus;
    }

    /**
     * Returns the stored subtotal as given; it is not recomputed from goods_price and
     * goods_number.
     */
    public double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(double subtotal) {
        this.subtotal = subtotal;
    }

    /**
     * May return null, as after the no-argument constructor; check before reading groupType, as
     * isUseful does.
     */
    public CartFullminusBean getFullMinusSignBean() {
        return fullMinusSignBean;
    }

    public void setFullMinusSignBean(CartFullminusBean fullMinusSignBean) {
        this.fullMinusSignBean = fullMinusSignBean;
    }

    public CartBaseInfo getCartBaseInfo() {
        return cartBaseInfo;
    }

    public void setCartBaseInfo(CartBaseInfo cartBaseInfo) {
        this.cartBaseInfo = cartBaseInfo;
    }

    /**
     * Null unless set by the 37-argument constructor or by setCartErrorInfo.
     */
    public CartErrorInfo getCartErrorInfo() {
        return cartErrorInfo;
    }

    public void setCartErrorInfo(CartErrorInfo cartErrorInfo) {
        this.cartErrorInfo = cartErrorInfo;
    }

    /**
     * Returns the stored list itself, so callers that change it change this product.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public String getNo_active_info() {
        return no_active_info;
    }

    public void setNo_active_info(String no_active_info) {
        this.no_active_info = no_active_info;
    }
}
