package com.valvato.wzhouhui.bean;

/**
 * One top banner of BeanData. Nothing reads its fields yet.
 */
public class TopBannerBean {
}
