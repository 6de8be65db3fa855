/*
 * Provides symmetric encryption helpers whose cipher transformations, key algorithm name, charsets
 * and token prefix come from the decoded strings table. encrypt and decrypt take a 16-character
 * key that also serves as the IV, and carry ciphertext as single-line Base64 text, while
 * decryptBytes works on raw bytes without an IV. encryptPacket builds its key with generateToken
 * from either the live connection id or the value given to setSeed, encrypts everything after a
 * 24-byte header and rewrites the header's length field. Every key passes through deriveKey, and
 * class initialization fills strings before any method can run.
 */
package cn.jiguang.b.executor.crypto;

import android.util.Base64;

import cn.jiguang.core.connection.ConnectionManager;
import cn.jiguang.util.ServiceUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCodec {
    /**
     * Indices 3, 1 and 5 go to Cipher.getInstance, index 2 is the SecretKeySpec algorithm, indices
     * 0 and 4 are charset names for deriveKey, and index 6 prefixes the token.
     */
    private static final String[] strings;
    /**
     * Holds the last key built by generateToken, so getToken reflects the most recent
     * encryptPacket call with keyType 0 or 1.
     */
    private static String token;
    /**
     * Feeds generateToken when encryptPacket gets keyType 0, and stays 0 until setSeed is called.
     */
    private static int seed;

    public static String getToken() {
        return token;
    }

    // multiplier and modulus are chosen by the last digit of the two trailing digits of rid
    private static String generateToken(long rid) {
        String digits = String.valueOf(rid);
        int length = digits.length();
        long product;
        long remainder;
        // For rid 1234, "34" parses to 34, and 34 % 10 is 4, so case 4 applies. A single-digit rid
        // uses its whole text, and rid -5 gives "-5", then -5 % 10 is -5, which falls to default.
        switch (Integer.parseInt(length >= 2 ? digits.substring(length - 2, length) : digits) % 10) {
            default: {
                product = rid * 8;
                remainder = rid % 74;
                break;
            }
            case 1: {
                product = rid * 5;
                remainder = rid % 88;
                break;
            }
            case 2: {
                product = rid * 23;
                remainder = rid % 15;
                break;
            }
            case 3: {
                product = rid * 3;
                remainder = rid % 73;
                break;
            }
            case 4: {
                product = rid * 13;
                remainder = rid % 96;
                break;
            }
            case 5: {
                product = rid * 17;
                remainder = rid % 49;
                break;
            }
            case 6: {
                product = rid * 7;
                remainder = rid % 68;
                break;
            }
            case 7: {
                product = rid * 31;
                remainder = rid % 39;
                break;
            }
            case 8: {
                product = rid * 29;
                remainder = rid % 41;
                break;
            }
            case 9: {
                product = rid * 37;
                remainder = rid % 91;
            }
        }
        // Case 4 with rid 1234 gives 1234*13 = 16042 plus 1234 % 96 = 82, for 16124. A very large
        // rid makes the multiplication wrap silently in long arithmetic.
        long value = product + remainder;
        String tokenRaw = strings[6] + String.valueOf(value);
        // The encoded form is both cached in token and returned, so the two always match after
        // this call.
        token = ServiceUtils.encode(tokenRaw);
        return token;
    }

    public static String encrypt(String plaintext, String key) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Keys of any other length return null instead of throwing, and a null key throws
        // NullPointerException here.
        if (key.length() != 16) {
            return null;
        }
        byte[] keyBytes = deriveKey(key, strings[4]);
        Cipher cipher = Cipher.getInstance(strings[3]);
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, strings[2]);
        // The key bytes double as the IV, so the same plaintext and key always produce the same
        // ciphertext.
        IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
        // Mode 1 is Cipher.ENCRYPT_MODE.
        cipher.init(1, secretKeySpec, ivParameterSpec);
        byte[] encrypted = cipher.doFinal(plaintext.getBytes());
        // Flag 2 is Base64.NO_WRAP, so the output has no line breaks, which matches the flag
        // decrypt uses to decode.
        return Base64.encodeToString(encrypted, 2);
    }

    public static void setSeed(int value) {
        seed = value;
    }

    /**
     * Unlike decrypt, this checks no key length and passes no IV, and any failure, including a
     * null key, comes back as null.
     */
    public static byte[] decryptBytes(String key, byte[] data) {
        try {
            byte[] keyBytes = deriveKey(key, strings[0]);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, strings[2]);
            Cipher cipher = Cipher.getInstance(strings[1]);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKeySpec);
            return cipher.doFinal(data);
        }
        catch (Exception exception) {
            return null;
        }
    }

    // the first 24 bytes are a header kept in clear; its first two bytes receive the new length
    public static byte[] encryptPacket(byte[] packet, int keyType) {
        long rid;
        // A packet shorter than 24 bytes throws NegativeArraySizeException here, outside the try,
        // so the caller sees it.
        byte[] body = new byte[packet.length - 24];
        byte[] header = new byte[24];
        String key = "";
        System.arraycopy(packet, 0, header, 0, 24);
        System.arraycopy(packet, 24, body, 0, body.length);
        // Type 1 keys on the current connection id and type 0 on the stored seed, and either way
        // generateToken also updates token.
        if (keyType == 1) {
            rid = ConnectionManager.getConnectionId();
            key = generateToken(rid);
        } else if (keyType == 0) {
            rid = seed;
            key = generateToken(rid);
        }
        try {
            byte[] keyBytes = AesCodec.deriveKey(key, strings[0]);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, strings[2]);
            Cipher cipher = Cipher.getInstance(strings[5]);
            cipher.init(1, secretKeySpec);
            byte[] encryptedBody = cipher.doFinal(body);
            // If the body encrypts to 32 bytes, totalLength is 56, so result[0] becomes 0x00 and
            // result[1] becomes 0x38 before the flag bit is added.
            int totalLength = 24 + encryptedBody.length;
            byte[] result = new byte[totalLength];
            System.arraycopy(header, 0, result, 0, 24);
            System.arraycopy(encryptedBody, 0, result, 24, encryptedBody.length);
            result[0] = (byte)(totalLength >>> 8 & 255);
            result[1] = (byte)(totalLength & 255);
            // The top bit of the first header byte is set as a flag on top of the length, so 56
            // ends up as bytes 0x80, 0x38.
            result[0] = (byte)(result[0] | 0x80);
            return result;
        }
        catch (Exception exception) {
            // Failures are printed and reported as null, so callers must check the result.
            exception.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String encrypted, String key) {
        try {
            // The null check must come first because the length check would otherwise throw,
            // although the catch would still turn that into null.
            if (key == null) {
                return null;
            }
            if (key.length() != 16) {
                return null;
            }
            byte[] keyBytes = deriveKey(key, strings[4]);
            Cipher cipher = Cipher.getInstance(strings[3]);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, strings[2]);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
            cipher.init(2, secretKeySpec, ivParameterSpec);
            // Malformed Base64, a wrong key or bad padding all reach the catch and return null,
            // and the text is rebuilt with the platform default charset.
            byte[] decrypted = cipher.doFinal(Base64.decode(encrypted, 2));
            return new String(decrypted);
        }
        catch (Exception exception) {
            return null;
        }
    }

    // encodes both halves separately into an array sized by the character count
    private static byte[] deriveKey(String source, String charsetName) throws UnsupportedEncodingException {
        // The array is sized by character count, so it fits only when each character encodes to
        // exactly one byte. Fewer bytes leave trailing zeros, and more make arraycopy throw.
        byte[] result = new byte[source.length()];
        byte[] firstHalf = source.substring(0, source.length() / 2).getBytes(charsetName);
        byte[] secondHalf = source.substring(source.length() / 2).getBytes(charsetName);
        System.arraycopy(firstHalf, 0, result, 0, firstHalf.length);
        System.arraycopy(secondHalf, 0, result, firstHalf.length, secondHalf.length);
        return result;
    }

    static {
        // each string is xored with a repeating five-value key
        String[] encodedStrings = {"", "", "", "", "", "", ""};
        String[] decodedStrings = new String[encodedStrings.length];
        for (int stringIndex = 0; stringIndex < encodedStrings.length; stringIndex++) {
            char[] chars = encodedStrings[stringIndex].toCharArray();
            int length = chars.length;
            int charIndex = 0;
            // the first character is decoded before the length is checked
            do {
                int key;
                // Positions 0 to 4 map to 38, 123, 125, 76 and 54, and then the sequence repeats.
                switch (charIndex % 5) {
                    default: {
                        key = 54;
                        break;
                    }
                    case 0: {
                        key = 38;
                        break;
                    }
                    case 1: {
                        key = 123;
                        break;
                    }
                    case 2: {
                        key = 125;
                        break;
                    }
                    case 3: {
                        key = 76;
                    }
                }
                chars[charIndex] = (char) (chars[charIndex] ^ key);
                charIndex++;
            } while (charIndex < length);
            // Interning lets equal decoded constants share one instance.
            decodedStrings[stringIndex] = new String(chars).intern();
        }
        strings = decodedStrings;
        // These are set only after strings is ready, so generateToken and encryptPacket see a
        // complete table.
        token = "";
        seed = 0;
    }
}
