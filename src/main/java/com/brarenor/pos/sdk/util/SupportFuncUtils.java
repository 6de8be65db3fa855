package com.brarenor.pos.sdk.util;

/**
 * Reads the terminal's function switches from the management parameters.
 */
public class SupportFuncUtils {
    /** Message encryption flag: "1" or "2" turn it on; null or anything else leaves it off. */
    public static boolean isSupportEncrypt(String msgEncryptFlag) {
        // With the constants on the left, a null flag returns false instead of throwing.
        return "1".equals(msgEncryptFlag) || "2".equals(msgEncryptFlag);
    }
}
