/*
 * Holds one refund form's values as plain fields that callers set and read. Every getter returns
 * exactly what was last set, and nothing here checks that refund counts or amounts stay within the
 * goods' counts and prices. It is Serializable so it can be serialized whole, which works because
 * Reason, the element of both lists, is serializable too.
 */
package com.valvato.wzhouhui.model.mine.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the refund form shows and sends for one order line: the goods, the counts and amounts, the
 * refund type, the reasons and after-sale types to choose from, and the address of the refund rules.
 */
public class RefundApplyInfo implements Serializable {
    private String goodsTitle;
    private String goodsImage;
    private int goodsNumber;
    /**
     * A price as a double; this class does no rounding or formatting, so the caller decides how it
     * is shown.
     */
    private double goodsPrice;
    private String refundType;
    /**
     * How many of the goods are to be refunded; nothing ties it to goodsNumber, so keeping it no
     * greater than that is up to the caller.
     */
    private int refundGoodsNumber;
    private double refundAmount;
    private String instructionsUrl;
    /**
     * These flags are strings rather than booleans, so whoever reads them compares them as text.
     */
    private String tariffFlag;
    private String isStoreOrder;
    /**
     * The chosen after-sale type, as text; aftersalesTypeList holds the choices, and nothing here
     * checks that this value is one of their ids.
     */
    private String aftersalesType;
    /**
     * Both lists are stored by reference: the setters keep the list passed in and the getters hand
     * it back, so changing that list elsewhere changes this object.
     */
    private ArrayList<Reason> reasonList;
    private ArrayList<Reason> aftersalesTypeList;

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public void setGoodsTitle(String goodsTitle) {
        this.goodsTitle = goodsTitle;
    }

    public String getGoodsImage() {
        return goodsImage;
    }

    public void setGoodsImage(String goodsImage) {
        this.goodsImage = goodsImage;
    }

    public int getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(int goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getRefundType() {
        return refundType;
    }

    public void setRefundType(String refundType) {
        this.refundType = refundType;
    }

    public int getRefundGoodsNumber() {
        return refundGoodsNumber;
    }

    public void setRefundGoodsNumber(int refundGoodsNumber) {
        this.refundGoodsNumber = refundGoodsNumber;
    }

    public double getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(double refundAmount) {
        this.refundAmount = refundAmount;
    }

    public String getInstructionsUrl() {
        return instructionsUrl;
    }

    public void setInstructionsUrl(String instructionsUrl) {
        this.instructionsUrl = instructionsUrl;
    }

    public String getTariffFlag() {
        return tariffFlag;
    }

    public void setTariffFlag(String tariffFlag) {
        this.tariffFlag = tariffFlag;
    }

    public String getIsStoreOrder() {
        return isStoreOrder;
    }

    public void setIsStoreOrder(String isStoreOrder) {
        this.isStoreOrder = isStoreOrder;
    }

    public String getAftersalesType() {
        return aftersalesType;
    }

    public void setAftersalesType(String aftersalesType) {
        this.aftersalesType = aftersalesType;
    }

    public ArrayList<Reason> getReasonList() {
        return reasonList;
    }

    public void setReasonList(ArrayList<Reason> reasonList) {
        this.reasonList = reasonList;
    }

    public ArrayList<Reason> getAftersalesTypeList() {
        return aftersalesTypeList;
    }

    public void setAftersalesTypeList(ArrayList<Reason> aftersalesTypeList) {
        this.aftersalesTypeList = aftersalesTypeList;
    }
}
