package com.valvato.wzhouhui.bean;

/**
 * One fixed banner of BeanData. Nothing reads its fields yet.
 */
public class FixedBannerBean {
}
