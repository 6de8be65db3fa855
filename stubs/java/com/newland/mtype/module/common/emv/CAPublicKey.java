package com.newland.mtype.module.common.emv;

import java.util.Date;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers.
 */
public class CAPublicKey {
    private final int index;
    private final int hashAlgorithm;
    private final int publicKeyAlgorithm;
    private final byte[] modulus;
    private final byte[] exponent;
    private final byte[] checkSum;
    private final Date expirationDate;

    public CAPublicKey(int index, int hashAlgorithm, int publicKeyAlgorithm, byte[] modulus, byte[] exponent,
                       byte[] checkSum, Date expirationDate) {
        this.index = index;
        this.hashAlgorithm = hashAlgorithm;
        this.publicKeyAlgorithm = publicKeyAlgorithm;
        this.modulus = modulus;
        this.exponent = exponent;
        this.checkSum = checkSum;
        this.expirationDate = expirationDate;
    }

    public int getIndex() {
        return index;
    }

    public byte[] getModulus() {
        return modulus;
    }

    public byte[] getExponent() {
        return exponent;
    }

    public byte[] getCheckSum() {
        return checkSum;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }
}
