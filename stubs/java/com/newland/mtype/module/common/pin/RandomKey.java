package com.newland.mtype.module.common.pin;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers.
 */
public class RandomKey {
    private final int index;
    private final byte[] keyValue;
    private final byte[] checkValue;

    public RandomKey(int index, byte[] keyValue, byte[] checkValue) {
        this.index = index;
        this.keyValue = keyValue;
        this.checkValue = checkValue;
    }

    /** The random key encrypted under the stored RSA public key. */
    public byte[] getKeyValue() {
        return keyValue;
    }

    public byte[] getCheckValue() {
        return checkValue;
    }

    public int getIndex() {
        return index;
    }
}
