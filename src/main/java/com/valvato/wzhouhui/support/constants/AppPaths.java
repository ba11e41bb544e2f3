/*
 * Pay method names: three are taken from AppConfig, two are fixed strings.
 */
package com.valvato.wzhouhui.support.constants;

import com.valvato.wzhouhui.logic.config.AppConfig;

/**
 * The pay method names the pay way screen sends as pay_method and finds in the server's pay list.
 */
public class AppPaths {

    public static final String PAY_METHOD_ALIPAY = AppConfig.paymentAlipay;
    public static final String PAY_METHOD_ALIPAY_OTHER = "alipay_other";
    public static final String PAY_METHOD_WX = AppConfig.paymentWechat;
    public static final String PAY_METHOD_YIJI = AppConfig.paymentYiji;
    public static final String PAY_METHOD_YWT = "ywt";
}
