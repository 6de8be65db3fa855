package com.brarenor.core.util;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * The host's RSA public key from the hex values of its TLVs: the exponent (DF04) and the
 * modulus (DF02).
 */
public class RsaKeyBuilder {
    public static RSAPublicKey buildPublicKey(String exponentHex, String modulusHex) throws GeneralSecurityException {
        if (exponentHex == null || modulusHex == null) {
            throw new GeneralSecurityException("RSA key incomplete");
        }
        RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(1, HexUtil.toBytes(modulusHex)),
                new BigInteger(1, HexUtil.toBytes(exponentHex)));
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec);
    }
}
