package com.brarenor.core.iso;

import com.brarenor.core.MessageCalculator;
import com.brarenor.core.util.HexUtil;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * An ISO 8583 message: TPDU (5 bytes BCD), header (6 bytes BCD), message type (2 bytes BCD), a
 * primary bitmap (fields 2 to 64) and the fields in ascending order. pack() gives the part the
 * MAC covers (type, bitmap, fields as they stand); toBytes() the wire form with the 2-byte
 * length in front.
 */
public class IsoMessage {
    private final String tpdu;
    private final String header;
    private String msgType;
    private final TreeMap<Integer, IsoField> fields = new TreeMap<Integer, IsoField>();

    public IsoMessage(String tpdu, String header, String msgType) {
        this.tpdu = tpdu;
        this.header = header;
        this.msgType = msgType;
    }

    /** A null field removes the field. */
    public void setField(int position, IsoField field) {
        if (position < 2 || position > 64) {
            throw new IsoException("no field " + position);
        }
        if (field == null) {
            fields.remove(position);
        } else {
            fields.put(position, field);
        }
    }

    public void set(int position, IsoField field) {
        setField(position, field);
    }

    public IsoField getField(int position) {
        return fields.get(position);
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getTpdu() {
        return tpdu;
    }

    public String getHeader() {
        return header;
    }

    public IsoMessage getTemplate() {
        return this;
    }

    IsoMessage copy() {
        IsoMessage m = new IsoMessage(tpdu, header, msgType);
        for (Map.Entry<Integer, IsoField> e : fields.entrySet()) {
            m.fields.put(e.getKey(), e.getValue().copy());
        }
        return m;
    }

    /** Message type, bitmap and fields; a field whose value is null is left out. */
    public byte[] pack() {
        byte[] bitmap = new byte[8];
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<Integer, IsoField> e : fields.entrySet()) {
            byte[] encoded = e.getValue().encode();
            if (encoded == null) {
                continue;
            }
            int bit = e.getKey() - 1;
            bitmap[bit / 8] |= (byte) (0x80 >> (bit % 8));
            body.write(encoded, 0, encoded.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] type = IsoField.bcd(msgType);
        out.write(type, 0, type.length);
        out.write(bitmap, 0, bitmap.length);
        byte[] b = body.toByteArray();
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    /** Length (2 bytes, big-endian), TPDU, header, then pack(). */
    public byte[] toBytes() {
        return frame(pack(), null);
    }

    /**
     * As toBytes, followed by an 8-byte check: the last block of the calculator's encryption of
     * pack() (zero-padded to whole blocks). MessageParser.parseWithMac verifies it.
     */
    public byte[] toBytesWithMac(MessageCalculator calculator) {
        byte[] packed = pack();
        return frame(packed, check(packed, calculator));
    }

    static byte[] check(byte[] packed, MessageCalculator calculator) {
        byte[] padded = new byte[(packed.length + 7) / 8 * 8];
        System.arraycopy(packed, 0, padded, 0, packed.length);
        byte[] enc = calculator.calcMessage(padded);
        byte[] out = new byte[8];
        System.arraycopy(enc, enc.length - 8, out, 0, 8);
        return out;
    }

    private byte[] frame(byte[] packed, byte[] trailer) {
        byte[] head = HexUtil.toBytes(tpdu + header);
        int len = head.length + packed.length + (trailer == null ? 0 : trailer.length);
        if (head.length != 11) {
            throw new IsoException("TPDU and header must be 5 and 6 bytes: " + tpdu + header);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(len >> 8);
        out.write(len & 0xFF);
        out.write(head, 0, head.length);
        out.write(packed, 0, packed.length);
        if (trailer != null) {
            out.write(trailer, 0, trailer.length);
        }
        return out.toByteArray();
    }
}
