package com.newland.mtype.module.common.pin;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers.
 */
public class EncryptAlgorithm {
    public enum KeyMode { ECB, CBC }

    public enum ManufacturerAlgorithm { STANDARD }

    private final KeyMode keyMode;

    public EncryptAlgorithm(KeyMode keyMode, ManufacturerAlgorithm algorithm) {
        this.keyMode = keyMode;
    }

    public KeyMode getKeyMode() {
        return keyMode;
    }
}
