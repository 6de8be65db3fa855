package com.newland.mtype.util;

import standin.PosCrypto;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers.
 */
public class ISOUtils {
    public static String hexString(byte[] b) {
        return PosCrypto.hex(b);
    }

    public static byte[] hex2byte(String s) {
        return PosCrypto.unhex(s);
    }
}
