package com.rensatia.alicashier.model;

/**
 * The server's RSA public key (X.509, Base64).
 */
public class PublicKey extends StateModel {
    /**
     * Base64 text of the key, not yet decoded into a key object.
     */
    private String publicKey;

    public String getPublicKey() {
        return publicKey;
    }
}
