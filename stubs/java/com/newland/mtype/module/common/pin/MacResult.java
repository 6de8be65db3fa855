package com.newland.mtype.module.common.pin;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers.
 */
public class MacResult {
    private final byte[] mac;

    public MacResult(byte[] mac) {
        this.mac = mac;
    }

    public byte[] getMac() {
        return mac;
    }
}
