package com.dorrafen.www.paymentcenter.util;

import java.math.BigDecimal;

/**
 * 金额（元，字符串）的比较
 */
public class AmountUtils {

    /** a大于b时为正，相等为0，小于为负 */
    public static int compare(String a, String b) {
        return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
    }
}
