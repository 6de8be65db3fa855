package standin;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in support (not the project's code): the DES / 3DES arithmetic that the Newland N900
 * PIN pad stand-in and the acquirer host stand-in share: ECB encryption, key check values, the
 * POS "MAC_ECB" MAC and ISO 9564 format 0 PIN blocks.
 */
public final class PosCrypto {
    private PosCrypto() {
    }

    /** ECB without padding; an 8-byte key is single DES, a 16-byte key is 3DES (K1 K2 K1). */
    public static byte[] ecb(byte[] key, byte[] data, boolean encrypt) {
        try {
            Cipher cipher;
            if (key.length == 8) {
                cipher = Cipher.getInstance("DES/ECB/NoPadding");
                cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
            } else {
                byte[] k = key.length == 16 ? concat(key, Arrays.copyOf(key, 8)) : key;
                cipher = Cipher.getInstance("DESede/ECB/NoPadding");
                cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
            }
            return cipher.doFinal(pad8(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key's check value: its encryption of eight zero bytes. */
    public static byte[] kcv(byte[] key) {
        return ecb(key, new byte[8], true);
    }

    /**
     * MAC_ECB: XOR of the 8-byte blocks, its 16 hex characters split in two, the first half
     * encrypted and XORed with the second, encrypted again; the MAC is the first 8 hex
     * characters of that result, as ASCII bytes.
     */
    public static byte[] macEcb(byte[] key, byte[] data) {
        byte[] padded = pad8(data);
        byte[] x = new byte[8];
        for (int i = 0; i < padded.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                x[j] ^= padded[i + j];
            }
        }
        byte[] hex = hex(x).getBytes(StandardCharsets.US_ASCII);
        byte[] e = ecb(key, Arrays.copyOf(hex, 8), true);
        for (int j = 0; j < 8; j++) {
            e[j] ^= hex[8 + j];
        }
        e = ecb(key, e, true);
        return hex(e).substring(0, 8).getBytes(StandardCharsets.US_ASCII);
    }

    /** The clear format-0 block: 0, PIN length, PIN, F fill, XOR 0000 + 12 PAN digits before the check digit. */
    public static byte[] clearPinBlock(String pin, String pan) {
        StringBuilder p = new StringBuilder("0").append(pin.length()).append(pin);
        while (p.length() < 16) {
            p.append('F');
        }
        return xor(unhex(p.toString()), panBlock(pan));
    }

    /** Reverses clearPinBlock for the given PAN; null if the block is not format 0. */
    public static String pinFromBlock(byte[] clearBlock, String pan) {
        String h = hex(xor(clearBlock, panBlock(pan)));
        int n = Character.digit(h.charAt(1), 16);
        if (h.charAt(0) != '0' || n < 4 || n > 12 || !h.substring(2, 2 + n).matches("[0-9]+")) {
            return null;
        }
        return h.substring(2, 2 + n);
    }

    private static byte[] panBlock(String pan) {
        String body = pan.substring(0, pan.length() - 1);
        String digits = body.length() >= 12 ? body.substring(body.length() - 12)
                : "000000000000".substring(body.length()) + body;
        return unhex("0000" + digits);
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] out = new byte[8];
        for (int i = 0; i < 8; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
        return out;
    }

    public static byte[] pad8(byte[] data) {
        return data.length % 8 == 0 ? data : Arrays.copyOf(data, (data.length + 7) / 8 * 8);
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.ROOT, "%02X", x & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] unhex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
