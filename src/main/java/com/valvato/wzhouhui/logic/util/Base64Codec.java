/*
 * Converts between byte arrays and standard Base64 text, using the A–Z, a–z, 0–9, '+', '/'
 * alphabet with '=' padding. A static initializer fills a 64-entry encode table (value to char)
 * and a 128-entry decode table (char to value, -1 otherwise) when the class is initialized. encode
 * packs each 3 bytes into 4 table characters and pads a 1- or 2-byte tail. decode first compacts
 * whitespace out of a char copy and requires a multiple of 4 remaining chars. It then decodes all
 * blocks but the last directly and handles padding only in the final block, returning null for a
 * bad length, chars that fail the alphabet checks, or nonzero leftover bits before padding.
 */
package com.valvato.wzhouhui.logic.util;

/**
 * base64编码和解码
 *
 */
public final class Base64Codec {

    /**
     * Indexed by char code below 128. The -1 entries mark characters outside the alphabet, which
     * isBase64Char relies on.
     */
    private static byte[] DECODE_TABLE = new byte[128];
    private static char PAD_CHAR = '=';

    /**
     * Indexed by the 6-bit value 0..63, so ENCODE_TABLE[19] is 'T'.
     */
    private static char[] ENCODE_TABLE = new char[64];

    static {
        // Fills both tables so that 'A'..'Z' map to 0..25, 'a'..'z' to 26..51 and '0'..'9' to
        // 52..61. The two tables mirror each other exactly, which is what lets decode invert
        // encode.
        int i, j;

        for (i = 0; i < 128; i++) {
            DECODE_TABLE[i] = -1;
        }

        for (i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }

        for (i = 'z'; i >= 'a'; i--) {
            // The offset ('a' - 26) makes 'a' map to 26 and 'z' to 51.
            DECODE_TABLE[i] = (byte) (i - ('a' - 26));
        }

        for (i = '9'; i >= '0'; i--) {
            // The offset ('0' - 52) makes '0' map to 52 and '9' to 61.
            DECODE_TABLE[i] = (byte) (i - ('0' - 52));
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        for (i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }

        for (i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }

        for (i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /**
     * whether the char is a whitespace
     *
     * @param octect input char
     */
    private static boolean isWhitespace(char octect) {
        // Space, carriage return, line feed and tab are the only characters decode skips.
        return (octect == 0x20 || octect == 0xd || octect == 0xa || octect == 0x9);
    }

    /**
     * whether the char is a padding
     *
     * @param octect input char
     */
    private static boolean isPadding(char octect) {
        return (octect == PAD_CHAR);
    }

    /**
     * whether the char is a base64 char
     *
     * @param octect input char
     */
    private static boolean isBase64Char(char octect) {
        // The < 128 test comes first, so chars above that range never index past the 128-entry
        // table.
        return (octect < 128 && DECODE_TABLE[octect] != -1);
    }

    /**
     * Encodes the bytes as a base64 string.
     *
     * @param src plain byte array
     * @return the encoded string, "" for an empty array, null for null input
     */
    public static String encode(byte[] src) {
        if (src == null) {
            return null;
        }

        int bitLimit = src.length * 8;
        if (bitLimit == 0) {
            return "";
        }

        int padBitLenth = bitLimit % 24; // 0,8,16
        int step = bitLimit / 24;
        // Output is 4 chars per started 3-byte group. For example, 4 bytes give 32 bits: step 1
        // and padBitLenth 8, so 8 chars ending in "==". 5 bytes give padBitLenth 16, so 8 chars
        // ending in a single '='.
        char[] dst = new char[padBitLenth != 0 ? (step + 1) * 4 : step * 4];

        byte b0, b1, b2, d1;

        int j = 0;
        for (int i = 0; i < step; i++) {
            // get 3 bytes
            b0 = src[j++];
            b1 = src[j++];
            b2 = src[j++];

            // split the 3 bytes into table indexes
            d1 = (byte) (b0 & (byte) (0xff & 0x03));
            byte d2;
            d2 = (byte) (b1 & (byte) (0xff & 0x0F));
            byte d3 = (byte) (b2 & (byte) (0xff & 0x3F));
            byte d4;
            // Java bytes are signed, so b0 >> 2 sign-extends a negative byte. XOR with the
            // sign-extended 0xC0 mask clears those copied bits, leaving the unsigned top six bits;
            // for example, 0xFF yields 63 and 0x80 yields 32.
            d4 = ((b0 & (byte) (0xff & 0x80)) == 0) ? (byte) (b0 >> 2) : (byte) ((b0 >> 2) ^ (byte) (0xff & 0xC0));

            byte d5;
            // Applies the same sign correction to get b1's top four bits, using the 0xF0 mask.
            d5 = ((b1 & (byte) (0xff & 0x80)) == 0) ? (byte) (b1 >> 4) : (byte) ((b1 >> 4) ^ (byte) (0xff & 0xF0));

            byte d6;
            // Applies the same sign correction to get b2's top two bits, using the 0xFC mask.
            d6 = ((b2 & (byte) (0xff & 0x80)) == 0) ? (byte) (b2 >> 6) : (byte) ((b2 >> 6) ^ (byte) (0xff & 0xFC));

            // encode the 3 bytes using the 4 index
            dst[i * 4] = ENCODE_TABLE[d4];
            // Each middle char joins the low bits of one byte with the high bits of the next. For
            // "Man" (0x4D 0x61 0x6E) the four indexes are 19, 22, 5 and 46, giving "TWFu".
            dst[i * 4 + 1] = ENCODE_TABLE[(d5 | (d1 << 4))];
            dst[i * 4 + 2] = ENCODE_TABLE[(d6 | (d2 << 2))];
            dst[i * 4 + 3] = ENCODE_TABLE[d3];
        }

        // 8 bits padding
        if (padBitLenth == 8) {
            // One trailing byte gives two chars, its top six bits and then its low two bits
            // shifted up, followed by two '='. The single byte 0x4D encodes as "TQ==".
            b0 = src[j];
            d1 = (byte) (b0 & (byte) (0xff & 0x03));
            byte d4;
            d4 = ((b0 & (byte) (0xff & 0x80)) == 0) ? (byte) (b0 >> 2) : (byte) ((b0 >> 2) ^ (byte) (0xff & 0xC0));

            dst[step * 4] = ENCODE_TABLE[d4];
            dst[step * 4 + 1] = ENCODE_TABLE[d1 << 4];
            dst[step * 4 + 2] = PAD_CHAR;
            dst[step * 4 + 3] = PAD_CHAR;
        } else if (padBitLenth == 16) {
            //16 bits padding
            b0 = src[j++];
            b1 = src[j];

            // split the 2 bytes into table indexes
            d1 = (byte) (b0 & (byte) (0xff & 0x03));
            byte d2;
            d2 = (byte) (b1 & (byte) (0xff & 0x0F));
            byte d4;
            d4 = ((b0 & (byte) (0xff & 0x80)) == 0) ? (byte) (b0 >> 2) : (byte) ((b0 >> 2) ^ (byte) (0xff & 0xC0));

            byte d5;
            d5 = ((b1 & (byte) (0xff & 0x80)) == 0) ? (byte) (b1 >> 4) : (byte) ((b1 >> 4) ^ (byte) (0xff & 0xF0));

            // encode the 2 bytes using the 3 index
            dst[step * 4] = ENCODE_TABLE[d4];
            dst[step * 4 + 1] = ENCODE_TABLE[(d5 | (d1 << 4))];
            // With two trailing bytes, the third char is b1's low four bits shifted left by 2, and
            // one '=' completes the block.
            dst[step * 4 + 2] = ENCODE_TABLE[(d2 << 2)];
            dst[step * 4 + 3] = PAD_CHAR;
        }

        return new String(dst);
    }

    /**
     * Decodes a base64 string, ignoring whitespace.
     *
     * @param srcString BASE64 encoded string
     * @return the decoded plain byte array, or null if the input is null or not valid base64
     */
    public static byte[] decode(String srcString) {
        byte[] ret = null;
        if (srcString != null) {
            // toCharArray gives a fresh array, so stripping whitespace in place leaves the
            // caller's string untouched.
            char[] src = srcString.toCharArray();
            // After this call only the first base64CharNum entries of src are meaningful.
            int base64CharNum = stripWhitespace(src);
            // Whitespace is not counted, so "TW Fu" has 4 chars and passes, while "TWF" falls to
            // the null branch.
            if (base64CharNum % 4 == 0) {
                int blockNum = base64CharNum / 4;
                if (blockNum == 0) {
                    return new byte[0];  //empty
                }

                // Sized for full blocks. When the last block carries padding, a shorter copy is
                // returned instead of dst.
                byte[] dst = new byte[blockNum * 3];

                char b1, b2, b3, b4;
                int value;
                int j = 0;
                // Every block but the last must be pure alphabet, so a '=' there fails
                // isBase64Char and yields null.
                for (int i = 0; i < blockNum - 1; i++) {
                    b1 = src[j++];
                    if (!isBase64Char(b1)) {
                        return ret;
                    }

                    b2 = src[j++];
                    if (!isBase64Char(b2)) {
                        return ret;
                    }

                    b3 = src[j++];
                    if (!isBase64Char(b3)) {
                        return ret;
                    }

                    b4 = src[j++];
                    if (!isBase64Char(b4)) {
                        return ret;
                    }

                    byte d1 = DECODE_TABLE[b1];
                    byte d2 = DECODE_TABLE[b2];
                    byte d3 = DECODE_TABLE[b3];
                    byte d4 = DECODE_TABLE[b4];

                    // Decoded values are 0..63 and non-negative, so >> needs no masking. With
                    // "TWFu" (19, 22, 5, 46) the bytes are 77, 97, and 366 cast to 110, which is
                    // 'M', 'a', 'n'.
                    value = (d1 << 2) | (d2 >> 4);
                    dst[i * 3] = (byte) value;

                    value = ((d2 & 0xF) << 4) | ((d3 >> 2) & 0xF);
                    dst[i * 3 + 1] = (byte) value;

                    // The (byte) cast keeps only the low 8 bits, dropping d3's top bits, which the
                    // previous byte already used.
                    value = (d3 << 6) | d4;
                    dst[i * 3 + 2] = (byte) value;
                }

                b1 = src[j++];
                if (!isBase64Char(b1)) {
                    return ret;
                }

                b2 = src[j++];
                if (!isBase64Char(b2)) {
                    return ret;
                }

                byte d1 = DECODE_TABLE[b1];
                byte d2 = DECODE_TABLE[b2];

                // The last block's third and fourth chars are read before validation because they
                // may be '=' padding.
                b3 = src[j++];
                b4 = src[j];

                if (!isBase64Char(b3) || !isBase64Char(b4)) {
                    if (isPadding(b3) && isPadding(b4)) {
                        // With "==" only 8 data bits remain, so the second char's low four bits
                        // must be zero. "TQ==" passes (Q is 16), while "TR==" returns null.
                        if ((d2 & 0xf) != 0) {
                            //punctuation bits are not zero
                            return ret;
                        }

                        // Copies the full blocks and appends the one byte, so "TQ==" yields
                        // {0x4D}.
                        ret = new byte[(blockNum - 1) * 3 + 1];
                        System.arraycopy(dst, 0, ret, 0, (blockNum - 1) * 3);
                        ret[blockNum * 3 - 3] = (byte) ((d1 << 2) | (d2 >> 4));

                        return ret;
                    }

                    // A single '=' leaves 16 data bits, so the third char's low two bits must be
                    // zero, and two bytes are appended.
                    if (!isPadding(b3) && isPadding(b4)) {
                        byte d3 = DECODE_TABLE[b3];
                        if ((d3 & 0x3) != 0) {
                            //punctuation bits are not zero
                            return ret;
                        }
                        ret = new byte[(blockNum - 1) * 3 + 2];
                        System.arraycopy(dst, 0, ret, 0, (blockNum - 1) * 3);
                        ret[blockNum * 3 - 3] = (byte) ((d1 << 2) | (d2 >> 4));
                        ret[blockNum * 3 - 2] = (byte) (((d2 & 0xF) << 4) | ((d3 >> 2) & 0xf));

                        return ret;
                    }

                    // Any other mix, such as '=' followed by a letter, returns null.
                    return ret;
                }
                // With no padding, the last block fills dst's final three bytes and dst itself is
                // returned.
                byte d3 = DECODE_TABLE[b3];
                byte d4 = DECODE_TABLE[b4];
                value = (d1 << 2) | (d2 >> 4);

                dst[(blockNum - 1) * 3] = (byte) value;
                value = ((d2 & 0xF) << 4) | ((d3 >> 2) & 0xF);

                dst[(blockNum - 1) * 3 + 1] = (byte) value;
                value = (d3 << 6) | d4;

                dst[(blockNum - 1) * 3 + 2] = (byte) value;

                ret = dst;
            } else {
                //the input base64 encoded char is wrong.
                ret = null;
            }
        }
        return ret;
    }

    /**
     * strip the whitespace in the base64 string
     *
     * @param data raw buffer
     * @return base64 char number
     */
    private static int stripWhitespace(char[] data) {
        // Compacts in place by shifting each non-whitespace char left over the gaps. A null array
        // counts as zero chars.
        int len = 0;
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                if (!isWhitespace(data[i])) {
                    data[len++] = data[i];
                }
            }
        }
        return len;
    }

}
