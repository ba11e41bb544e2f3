/*
 * Hashes a text's UTF-8 bytes with MD5 and spells the digest in hex; any failure also yields the
 * empty text.
 */
package com.valvato.wzhouhui.logic.util;

import java.security.MessageDigest;

/**
 * MD5 of a text, as 32 lower-case hex digits ("" when the text is null).
 */
public class Md5Util {

    public static String stringMd5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Writes two digits per byte, high half first; & 0xF drops the sign, so byte 0x0A
                // gives 0a and the result always has 32 digits.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
