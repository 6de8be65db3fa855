package com.newland.mtype.module.common.pin;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import standin.PosCrypto;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers.
 */
public class PinInput {
    /** Slot the random transport key is kept in. */
    static final int RANDOM_KEY_INDEX = 2;

    private final Map<Integer, byte[]> keys = new HashMap<Integer, byte[]>();
    private final Map<WorkingKeyType, Integer> workingKeySlots = new HashMap<WorkingKeyType, Integer>();
    private PublicKey rsaKey;

    public synchronized boolean storeRSAKey(byte[] encoded) {
        try {
            rsaKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A fresh 16-byte transport key, kept in the device and given out under the RSA key. */
    public synchronized RandomKey getRandomKey() {
        if (rsaKey == null) {
            throw new IllegalStateException("no RSA key stored");
        }
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        keys.put(RANDOM_KEY_INDEX, key);
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, rsaKey);
            return new RandomKey(RANDOM_KEY_INDEX, rsa.doFinal(key), PosCrypto.kcv(key));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts the key under the KEK, checks its check value; all zero bytes on success. */
    public synchronized byte[] loadMainKey(KekUsingType type, int index, byte[] key, byte[] checkValue, int kekIndex) {
        return load(index, key, checkValue, kekIndex);
    }

    public synchronized byte[] loadWorkingKey(WorkingKeyType type, int mainKeyIndex, int index, byte[] key, byte[] checkValue) {
        byte[] result = load(index, key, checkValue, mainKeyIndex);
        if (isZero(result)) {
            workingKeySlots.put(type, index);
        }
        return result;
    }

    private byte[] load(int index, byte[] key, byte[] checkValue, int kekIndex) {
        byte[] kek = keys.get(kekIndex);
        if (kek == null || key == null || key.length % 8 != 0) {
            return new byte[]{(byte) 0xFF};
        }
        byte[] clear = PosCrypto.ecb(kek, key, false);
        byte[] kcv = PosCrypto.kcv(clear);
        if (checkValue != null && !Arrays.equals(Arrays.copyOf(kcv, checkValue.length), checkValue)) {
            return Arrays.copyOf(kcv, 4);
        }
        keys.put(index, clear);
        return new byte[4];
    }

    public synchronized MacResult calcMac(MacAlgorithm algorithm, KeyManageType type, WorkingKey key, byte[] data) {
        return new MacResult(PosCrypto.macEcb(slot(key.getIndex()), data));
    }

    public synchronized byte[] encrypt(EncryptAlgorithm algorithm, WorkingKey key, byte[] data, byte[] iv) {
        return PosCrypto.ecb(slot(key.getIndex()), data, true);
    }

    /** What the keypad hands back when a PIN is typed: its format-0 block under the PIN key. */
    public synchronized byte[] pinBlock(String pin, String pan) {
        Integer slot = workingKeySlots.get(WorkingKeyType.PININPUT);
        if (slot == null) {
            throw new IllegalStateException("no PIN key loaded");
        }
        return PosCrypto.ecb(keys.get(slot), PosCrypto.clearPinBlock(pin, pan), true);
    }

    private byte[] slot(int index) {
        byte[] k = keys.get(index);
        if (k == null) {
            throw new IllegalStateException("no key in slot " + index);
        }
        return k;
    }

    private static boolean isZero(byte[] b) {
        for (byte x : b) {
            if (x != 0) {
                return false;
            }
        }
        return b.length > 0;
    }
}
