/*
 * The 14-character timestamp is padded with random digits up to length and then cut to length.
 * Length 20 adds six random digits, while length 10 keeps only yyyyMMddHH.
 */
package com.yj.www.frameworks.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 流水号：时间（yyyyMMddHHmmss）后接随机数字，共length位
 */
public class SerialNumberUtils {
    private static final Random RANDOM = new Random();

    public static String generate(int length) {
        StringBuilder sb = new StringBuilder(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
        while (sb.length() < length) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.substring(0, length);
    }
}
