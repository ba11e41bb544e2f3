/*
 * Static checks on typed input; each returns false on null and trims before testing, so
 * surrounding spaces never fail a value.
 */
package com.global.team.library.utils.common;

import java.util.regex.Pattern;

/**
 * Checks what users type: real names and mainland identity card numbers.
 */
public class ValidateUtils {
    /**
     * Runs of characters in the given range, joined by single "·" separators; a leading, trailing
     * or doubled "·" fails.
     */
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * A name of 2 to 15 Chinese characters, parts joined by "·" allowed.
     */
    public static boolean isValidName(String name) {
        if (name == null) {
            return false;
        }
        String trimmed = name.trim();
        return trimmed.length() >= 2 && trimmed.length() <= 15 && NAME.matcher(trimmed).matches();
    }

    /**
     * An 18-character number whose last character is the check code of the first 17 digits, or
     * an old 15-digit number.
     */
    public static boolean isValidIdCard(String number) {
        if (number == null) {
            return false;
        }
        // Upper-casing lets a lowercase final x pass.
        String id = number.trim().toUpperCase();
        // Fifteen-digit numbers are accepted without any checksum.
        if (id.matches("\\d{15}")) {
            return true;
        }
        if (!id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // Each of the first 17 digits is multiplied by its weight, and the remainder of the sum by
        // 11 (0 to 10) picks the expected last character; for example, a remainder of 2 expects
        // 'X'.
        return CHECK_CODES[sum % 11] == id.charAt(17);
    }
}
