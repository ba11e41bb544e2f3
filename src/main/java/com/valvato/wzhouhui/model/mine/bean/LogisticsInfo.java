/*
 * Holds an order's shipping data for display. A query counts as successful only when there are
 * steps. An answer with a carrier and tracking number but an empty or missing step list therefore
 * reads as not found. stockName has a setter only.
 */
package com.valvato.wzhouhui.model.mine.bean;

import com.valvato.wzhouhui.modelPersonal.bean.BeanShippingInfo;

import java.util.ArrayList;

/**
 * The shipping of an order: the carrier (picture, name, number, phone), the warehouse, the state, the
 * progress stages with the one reached, and the steps of the parcel's way.
 */
public class LogisticsInfo {
    private String image;
    private String shippingName;
    private String shippingNo;
    private String tel;
    private String stockName;
    private String shippingState;
    private ArrayList<String> progress;
    /**
     * Points into progress, but nothing checks it against progress.size(). Readers must check the
     * bounds before indexing, and with no progress list even 0 is out of range.
     */
    private int index;
    private ArrayList<BeanShippingInfo> steps;

    /** The query found the parcel's way: there are steps to show. */
    public boolean isSuccess() {
        // Uses the same test as hasSteps. Null steps give false, an empty list gives false, and
        // one step gives true.
        return hasSteps();
    }

    public boolean hasSteps() {
        // The null check comes first, so an unset list counts as empty instead of throwing.
        return steps != null && steps.size() > 0;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getShippingName() {
        return shippingName;
    }

    public void setShippingName(String shippingName) {
        this.shippingName = shippingName;
    }

    public String getShippingNo() {
        return shippingNo;
    }

    public void setShippingNo(String shippingNo) {
        this.shippingNo = shippingNo;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getShippingState() {
        return shippingState;
    }

    public void setShippingState(String shippingState) {
        this.shippingState = shippingState;
    }

    public ArrayList<String> getProgress() {
        return progress;
    }

    public void setProgress(ArrayList<String> progress) {
        this.progress = progress;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ArrayList<BeanShippingInfo> getSteps() {
        return steps;
    }

    public void setSteps(ArrayList<BeanShippingInfo> steps) {
        this.steps = steps;
    }
}
