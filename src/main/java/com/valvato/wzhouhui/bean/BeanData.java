/*
 * Groups a classification list and three banner lists (fixed, top and sales), each stored and
 * returned as the very ArrayList the caller passed in, with no copying.
 */
package com.valvato.wzhouhui.bean;

import java.util.ArrayList;

public class BeanData {
    /**
     * Fields are package-private, so other classes in this package can bypass the accessors; each
     * list is null until set.
     */
    ArrayList<ClassifyBeanData> classify;//分类数据列表
    ArrayList<FixedBannerBean> fixedBanners;
    ArrayList<TopBannerBean> topBanners;
    ArrayList<SalesBannerBean> salesBanners;

    public ArrayList<FixedBannerBean> getFixedBanners() {
        return fixedBanners;
    }

    public void setFixedBanners(ArrayList<FixedBannerBean> fixedBanners) {
        this.fixedBanners = fixedBanners;
    }

    public ArrayList<TopBannerBean> getTopBanners() {
        return topBanners;
    }

    public void setTopBanners(ArrayList<TopBannerBean> topBanners) {
        this.topBanners = topBanners;
    }

    public ArrayList<SalesBannerBean> getSalesBanners() {
        return salesBanners;
    }

    public void setSalesBanners(ArrayList<SalesBannerBean> salesBanners) {
        this.salesBanners = salesBanners;
    }

    public ArrayList<ClassifyBeanData> getClassify() {
        return classify;
    }

    public void setClassify(ArrayList<ClassifyBeanData> classify) {
        this.classify = classify;
    }

}
