package com.brarenor.pos.sdk.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The signature the management platform exchanges with requests and replies.
 */
public class HashUtils {
    /** SHA-256 of the UTF-8 text, as lower-case hex. */
    public static String sha256(String text) throws NoSuchAlgorithmException {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            // Masking and %02x keep leading zeros, so the 32-byte digest always gives 64
            // characters.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
