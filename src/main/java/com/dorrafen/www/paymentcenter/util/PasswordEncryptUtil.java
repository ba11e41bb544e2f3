package com.dorrafen.www.paymentcenter.util;

import java.security.MessageDigest;

/**
 * 支付密码不以明文发送：发送其SHA-256摘要（十六进制）
 */
public class PasswordEncryptUtil {

    public static String encrypt(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
