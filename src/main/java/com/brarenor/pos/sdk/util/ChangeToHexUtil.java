package com.brarenor.pos.sdk.util;

import com.brarenor.core.util.HexUtil;

import java.nio.charset.Charset;

/**
 * Text to the hex of its bytes in a field: GBK (Chinese text), ASCII, or BCD digits.
 */
public class ChangeToHexUtil {
    public static String gbkChangToHex(String text) {
        // A Chinese character takes two bytes in GBK, so it gives four hex digits; "A" gives "41".
        byte[] b = text.getBytes(Charset.forName("GBK"));
        return HexUtil.toHexString(b, 0, b.length);
    }

    public static String asciiChangeToHex(String text) {
        byte[] b = text.getBytes(Charset.forName("US-ASCII"));
        return HexUtil.toHexString(b, 0, b.length);
    }

    /** Digits are their own BCD hex; an odd count gets a leading 0. */
    public static String bcdChangToHex(String digits) {
        // An empty string passes and comes back empty; "123" becomes "0123".
        if (!digits.matches("[0-9]*")) {
            throw new IllegalArgumentException("not BCD digits: " + digits);
        }
        return digits.length() % 2 == 0 ? digits : "0" + digits;
    }
}
