package com.brarenor.core.iso;

import com.brarenor.core.MessageCalculator;
import com.brarenor.core.util.HexUtil;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Reads a message body (the bytes after the 2-byte length): TPDU, header, type, bitmap, fields.
 * Each field is read by the layout the terminal and host use for it (see SPEC).
 */
public class MessageParser {
    private static final Charset GBK = Charset.forName("GBK");

    private static final int FIXED = 0, LLVAR = 1, LLLVAR = 2;
    private static final int BCD = 0, ASCII = 1, BINARY = 2;
    /** {format, encoding, fixed length} by field number; null = not used by this terminal. */
    private static final int[][] SPEC = new int[65][];

    private static void spec(int field, int format, int encoding, int length) {
        SPEC[field] = new int[]{format, encoding, length};
    }

    static {
        spec(2, LLVAR, BCD, 0);
        spec(3, FIXED, BCD, 6);
        spec(4, FIXED, BCD, 12);
        spec(6, FIXED, BCD, 12);
        spec(10, FIXED, BCD, 8);
        spec(11, FIXED, BCD, 6);
        spec(12, FIXED, BCD, 6);
        spec(13, FIXED, BCD, 4);
        spec(14, FIXED, BCD, 4);
        spec(15, FIXED, BCD, 6);
        spec(22, FIXED, BCD, 3);
        spec(23, FIXED, BCD, 3);
        spec(25, FIXED, BCD, 2);
        spec(26, FIXED, BCD, 2);
        spec(32, LLVAR, BCD, 0);
        spec(35, LLVAR, BCD, 0);
        spec(36, LLLVAR, BCD, 0);
        spec(37, FIXED, ASCII, 12);
        spec(38, FIXED, ASCII, 6);
        spec(39, FIXED, ASCII, 2);
        spec(41, FIXED, ASCII, 8);
        spec(42, FIXED, ASCII, 15);
        spec(44, LLVAR, ASCII, 0);
        spec(46, LLLVAR, ASCII, 0);
        spec(48, LLLVAR, BCD, 0);
        spec(49, FIXED, ASCII, 3);
        spec(51, FIXED, ASCII, 3);
        spec(52, FIXED, BINARY, 8);
        spec(53, FIXED, BCD, 16);
        spec(54, LLLVAR, ASCII, 0);
        spec(55, LLLVAR, BINARY, 0);
        spec(57, LLLVAR, BINARY, 0);
        spec(60, LLLVAR, BCD, 0);
        spec(61, LLLVAR, BCD, 0);
        spec(62, LLLVAR, BINARY, 0);
        spec(63, LLLVAR, ASCII, 0);
        spec(64, FIXED, BINARY, 8);
    }

    public IsoMessage parse(byte[] body) throws MessageException {
        try {
            if (body.length < 21) {
                throw new MessageException("message too short: " + body.length + " bytes");
            }
            String tpdu = HexUtil.toHexString(body, 0, 5);
            String header = HexUtil.toHexString(body, 5, 6);
            String type = HexUtil.toHexString(body, 11, 2);
            IsoMessage message = new IsoMessage(tpdu, header, type);
            int pos = 21;
            for (int field = 2; field <= 64; field++) {
                int bit = field - 1;
                if ((body[13 + bit / 8] & (0x80 >> (bit % 8))) == 0) {
                    continue;
                }
                int[] s = SPEC[field];
                if (s == null) {
                    throw new MessageException("field " + field + " has no layout");
                }
                int units = s[2];
                if (s[0] != FIXED) {
                    int prefixBytes = s[0] == LLVAR ? 1 : 2;
                    units = Integer.parseInt(HexUtil.toHexString(body, pos, prefixBytes));
                    pos += prefixBytes;
                }
                int bytes = s[1] == BCD ? (units + 1) / 2 : units;
                if (pos + bytes > body.length) {
                    throw new MessageException("field " + field + " runs past the end");
                }
                String value;
                if (s[1] == BCD) {
                    String digits = HexUtil.toHexString(body, pos, bytes);
                    // fixed fields are right-aligned (pad nibble in front), variable ones left-aligned
                    value = units % 2 == 0 ? digits : (s[0] == FIXED ? digits.substring(1) : digits.substring(0, units));
                } else if (s[1] == ASCII) {
                    value = new String(body, pos, bytes, GBK);
                } else {
                    value = HexUtil.toHexString(body, pos, bytes);
                }
                pos += bytes;
                if (s[0] == FIXED) {
                    message.setField(field, new IsoField(units, encoding(s[1]), value));
                } else {
                    message.setField(field, new IsoField(encoding(s[1]),
                            s[0] == LLVAR ? FormatType.FORMAT_TYPE_LLVAR : FormatType.FORMAT_TYPE_LLLVAR, value));
                }
            }
            if (pos != body.length) {
                throw new MessageException((body.length - pos) + " bytes left after the last field");
            }
            return message;
        } catch (NumberFormatException e) {
            throw new MessageException("bad length prefix: " + e.getMessage());
        }
    }

    /** A body sent by toBytesWithMac: its 8-byte check is verified by unpack(). */
    public CheckedMessage parseWithMac(byte[] body, MessageCalculator calculator) {
        return new CheckedMessage(body, calculator);
    }

    private static EncodingType encoding(int e) {
        return e == BCD ? EncodingType.ENCODING_TYPE_BCD
                : e == ASCII ? EncodingType.ENCODING_TYPE_ASCII : EncodingType.ENCODING_TYPE_BINARY;
    }

    public class CheckedMessage {
        private final byte[] body;
        private final MessageCalculator calculator;

        CheckedMessage(byte[] body, MessageCalculator calculator) {
            this.body = body;
            this.calculator = calculator;
        }

        public IsoMessage unpack() throws MessageException {
            if (body.length < 29) {
                throw new MessageException("message too short: " + body.length + " bytes");
            }
            byte[] plain = Arrays.copyOf(body, body.length - 8);
            byte[] check = IsoMessage.check(Arrays.copyOfRange(plain, 11, plain.length), calculator);
            if (!Arrays.equals(check, Arrays.copyOfRange(body, body.length - 8, body.length))) {
                throw new MessageException("message check failed");
            }
            return parse(plain);
        }
    }
}
