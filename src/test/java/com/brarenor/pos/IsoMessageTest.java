/*
 * Tests the ISO 8583 library round trip. A message is built field by field, and its packed bytes
 * are compared hex digit by hex digit with the expected layout. It is then parsed back and
 * repacked to the same bytes. A second test checks that an oversize fixed field is refused at pack
 * time and a truncated body is refused at parse time.
 */
package com.brarenor.pos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.brarenor.core.iso.EncodingType;
import com.brarenor.core.iso.FormatType;
import com.brarenor.core.iso.IsoException;
import com.brarenor.core.iso.IsoField;
import com.brarenor.core.iso.IsoMessage;
import com.brarenor.core.iso.MessageException;
import com.brarenor.core.iso.MessageParser;
import com.brarenor.core.util.HexUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** The ISO 8583 library's packing rules, and parsing back what it packed. */
public class IsoMessageTest {
    private static final EncodingType BCD = EncodingType.ENCODING_TYPE_BCD;
    private static final EncodingType ASCII = EncodingType.ENCODING_TYPE_ASCII;
    /**
     * Binary fields take their value as hex text, two characters per byte, so field 52's 16
     * characters become 8 bytes.
     */
    private static final EncodingType BIN = EncodingType.ENCODING_TYPE_BINARY;

    @Test
    public void packsBitmapLengthsAndEncodingsAndParsesThemBack() throws Exception {
        // The two leading strings appear unchanged before the message type in the packed hex:
        // 6000030000, then 602200000000, then 0200.
        IsoMessage m = new IsoMessage("6000030000", "602200000000", "0200");
        m.setField(2, new IsoField(BCD, FormatType.FORMAT_TYPE_LLVAR, "6222020200112233445"));
        m.setField(22, new IsoField(3, BCD, "021"));
        m.setField(35, new IsoField(BCD, FormatType.FORMAT_TYPE_LLVAR, "6222020200112233445D2512101"));
        m.setField(41, new IsoField(8, ASCII, "1001"));
        m.setField(52, new IsoField(8, BIN, "0123456789ABCDEF"));
        m.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, Arrays.asList(
                new IsoField(2, BCD, "22"), new IsoField(6, BCD, "000001"), new IsoField(3, BCD, "003"))));
        Map<String, String> tlv = new LinkedHashMap<String, String>();
        tlv.put("9F06", "A000000333");
        tlv.put("DF02", "01");
        IsoField f62 = new IsoField(BIN, FormatType.FORMAT_TYPE_LLLVAR);
        f62.setSubFields(tlv);
        m.setField(62, f62);
        m.setField(63, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, Arrays.asList(new IsoField(3, ASCII, "CUP"))));

        String hex = HexUtil.toHexString(m.toBytes(), 0, m.toBytes().length);
        // The first two bytes are a length counting every byte after them, so the length is the
        // hex length halved, minus 2.
        assertEquals(hex.length() / 2 - 2, Integer.parseInt(hex.substring(0, 4), 16));
        // The bitmap 4000040020801016 marks fields 2, 22, 35, 41, 52, 60, 62 and 63. For example,
        // 0x40 in byte 1 is bit 2, 0x04 in byte 3 is bit 22, and 0x16 in byte 8 sets bits 60, 62
        // and 63.
        assertEquals("6000030000602200000000" + "0200" + "4000040020801016", hex.substring(4, 46));
        String fields = hex.substring(46);
        // Field 2's 19 digits take 10 bytes with a trailing 0 nibble, field 35's 27 characters are
        // padded the same way, and field 63 is three ASCII bytes after a length of 0003.
        assertEquals("19" + "62220202001122334450" // LLVAR counts digits, odd pads right
                + "0021"                            // fixed BCD pads left
                + "27" + "6222020200112233445D25121010" // '=' / D is a nibble
                + "31303031" + "20202020"           // ASCII padded with spaces
                + "0123456789ABCDEF"                // binary as is
                + "0011" + "220000010030"           // LLLVAR subfields, 11 digits
                + "0012" + "9F0605A000000333DF020101" // TLV, 12 bytes
                + "0003" + "435550", fields);

        // The parser takes the body without the two-byte length prefix.
        IsoMessage back = new MessageParser().parse(Arrays.copyOfRange(m.toBytes(), 2, m.toBytes().length));
        assertEquals("0200", back.getMsgType());
        assertEquals("6222020200112233445", back.getField(2).getValue());
        assertEquals("021", back.getField(22).getValue());
        // A fixed ASCII field is read back with its padding: "1001" followed by four spaces.
        assertEquals("1001    ", back.getField(41).getValue());
        // The LLLVAR subfields come back as one string of their 11 digits, without the pad nibble.
        assertEquals("22000001003", back.getField(60).getValue());
        // The TLV bytes parse back to the same tag-to-value map.
        assertEquals(tlv, back.getField(62).getTlvTags());
        assertEquals("CUP", back.getField(63).getValue());
        // the MAC covers type, bitmap and fields as they stand: the reparsed message packs the same
        assertArrayEquals(m.pack(), back.pack());
    }

    @Test
    public void refusesValuesThatDoNotFitAndBytesThatDoNotParse() {
        IsoMessage m = new IsoMessage("6000030000", "602200000000", "0800");
        // Nine characters in a fixed field of eight are accepted by setField, and pack is where
        // the overflow throws IsoException.
        m.setField(41, new IsoField(8, ASCII, "123456789"));
        try {
            m.pack();
            fail("nine characters packed into eight");
        } catch (IsoException expected) {
            // refused
        }
        // Setting null removes the field, so getField gives null and pack no longer meets the
        // oversize value.
        m.setField(41, null);
        assertNull(m.getField(41));
        // Field 39 is now the only field, so dropping the last byte cuts its value short and the
        // parser throws MessageException.
        m.setField(39, new IsoField(2, ASCII, "00"));
        byte[] body = Arrays.copyOfRange(m.toBytes(), 2, m.toBytes().length);
        try {
            new MessageParser().parse(Arrays.copyOf(body, body.length - 1));
            fail("truncated message parsed");
        } catch (MessageException expected) {
            // refused
        }
    }
}
