package com.dorrafen.www.data.framework.config;

/**
 * 支付网关的参数
 */
public class Variables {
    /** 网关地址；请求发出前其协议和主机换成API基础地址 */
    public static String OPENAPI_URL = "https://openapi.paycenter.example/gateway.html";
    public static String OPENAPI_PARTNER_ID;
    public static String OPENAPI_SECURITY_KEY;
}
