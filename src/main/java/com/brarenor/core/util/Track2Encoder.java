package com.brarenor.core.util;

/**
 * Track 2 as read from the stripe (ASCII, maybe with ';' and '?' sentinels) to field 35's
 * digits, the separator '=' written as the BCD nibble D.
 */
public class Track2Encoder {
    public static String encode(byte[] track2, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            char c = (char) (track2[i] & 0xFF);
            if (c == ';' || c == '?') {
                continue;
            }
            sb.append(c == '=' ? 'D' : c);
        }
        return sb.toString();
    }
}
