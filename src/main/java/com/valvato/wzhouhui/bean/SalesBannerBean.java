package com.valvato.wzhouhui.bean;

/**
 * One sales banner of BeanData. Nothing reads its fields yet.
 */
public class SalesBannerBean {
}
