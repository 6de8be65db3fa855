/*
 * Hashes strings into lowercase hex and RSA-encrypts strings with a PEM public key into Base64
 * text. Algorithm and cipher errors come back as null or empty results rather than exceptions.
 */
package com.rensatia.alicashier.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class CryptoUtils {

    private static String bytesToHex(byte[] bytes) {
        String strHash = "";
        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 0xFF turns negative bytes into 0–255, and one-digit results get a
            // leading zero, e.g. byte 10 gives "0a" and byte -1 gives "ff".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                strHash += '0';
            }

            strHash += hex;
        }

        return strHash;

    }

    public static String digest(String src, String algorithm) {
        String hash = null;
        MessageDigest messageDigest = null;

        // Uses the platform default charset; a null src throws here, before the algorithm is
        // checked.
        byte[] bytes = src.getBytes();
        try {
            if (TextUtils.isEmpty(algorithm))
                algorithm = "MD5";
            messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(bytes);
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name yields null rather than an exception.
            return hash;
        }

        hash = bytesToHex(messageDigest.digest());

        return hash;
    }

    public static String rsaEncrypt(String src, String pubKey) {
        // Remove beginning and ending part from key string, and line break
        // characters.
        pubKey = pubKey.replaceAll("-----BEGIN PUBLIC KEY-----|-----END PUBLIC KEY-----|\n", "").trim();

        // Stays empty if key parsing or encryption fails, because the exception is only printed.
        String result = "";
        // Base64 decode public key
        byte[] buffer = Base64.decode(pubKey, Base64.NO_WRAP);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(buffer));
            Cipher cipher = Cipher.getInstance("rsa/ECB/PKCS1Padding"); // javax.crypto.Cipher
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // Input must fit one PKCS#1 block: with this padding RSA accepts at most the key size
            // in bytes minus 11, e.g. 245 bytes for a 2048-bit key.
            result = new String(Base64.encode(cipher.doFinal(src.getBytes()), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String encrypt(String src, String pubKey) {
        return rsaEncrypt(src, pubKey);
    }
}
