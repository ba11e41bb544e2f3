/*
 * Rejects null with a ParseException at offset 0; otherwise it returns Md5Util's hex digest, which
 * is empty if hashing fails.
 */
package com.valvato.wzhouhui.logic.util;

import java.text.ParseException;

/**
 * The MD5 hash of a text (see {@link Md5Util}); a text that can't be hashed gives a ParseException.
 */
public class HashUtils {

    public static String hash(String input) throws ParseException {
        if (input == null) {
            throw new ParseException("null input", 0);
        }
        return Md5Util.stringMd5(input);
    }
}
