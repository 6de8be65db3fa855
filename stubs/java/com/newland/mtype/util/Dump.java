package com.newland.mtype.util;

import standin.PosCrypto;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers.
 */
public class Dump {
    public static String getHexDump(byte[] b) {
        return PosCrypto.hex(b).replaceAll("(..)(?!$)", "$1 ");
    }
}
