/*
 * Serializable holder for one key to inject into a terminal: its type, slot index, key bytes and
 * check value. The constructor and setters store the given arrays by reference, and the getters
 * return those same references without copying.
 */
package com.brarenor.pos.bean;

import java.io.Serializable;
import java.util.Arrays;

public class SecretKey implements Serializable {
    int keyType;
    int index;
    byte[] key;
    byte[] checkValue;
    
    public SecretKey(int keyType, int index, byte[] key, byte[] checkValue) {
        super();
        this.keyType = keyType;
        this.index = index;
        this.key = key;
        this.checkValue = checkValue;
    }
    
    public int getKeyType() {
        return keyType;
    }
    
    public int getIndex() {
        return index;
    }
    
    public byte[] getKey() {
        return key;
    }
    
    public byte[] getCheckValue() {
        return checkValue;
    }
    
    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }
    
    public void setIndex(int index) {
        this.index = index;
    }
    
    public void setKey(byte[] key) {
        this.key = key;
    }
    
    public void setCheckValue(byte[] checkValue) {
        this.checkValue = checkValue;
    }
    
    @Override
    public String toString() {
        // Only the key's length is printed, so the key bytes stay out of logs and debug output,
        // while the check value is printed in full.
        return "SecretKey{" +
                "keyType=" + keyType + ", " +
                "index=" + index + ", " +
                "key=" + (key == null ? "null" : "[" + key.length + " bytes]") + ", " +
                "checkValue=" + Arrays.toString(checkValue) +
                "}";
    }
}
