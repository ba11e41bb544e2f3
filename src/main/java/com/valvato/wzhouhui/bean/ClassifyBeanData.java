package com.valvato.wzhouhui.bean;

/**
 * One category of the classify list in BeanData. Nothing reads its fields yet.
 */
public class ClassifyBeanData {
}
