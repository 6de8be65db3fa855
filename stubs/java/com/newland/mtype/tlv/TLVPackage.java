package com.newland.mtype.tlv;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers.
 */
public class TLVPackage {
    private final LinkedHashMap<Integer, byte[]> items = new LinkedHashMap<Integer, byte[]>();

    public void append(int tag, byte[] value) {
        items.put(tag, value);
    }

    /** Tags as 1 or 2 bytes, lengths in BER form. */
    public byte[] pack() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> e : items.entrySet()) {
            int tag = e.getKey();
            if (tag > 0xFF) {
                out.write(tag >> 8);
            }
            out.write(tag & 0xFF);
            byte[] v = e.getValue();
            if (v.length >= 0x80) {
                out.write(0x81);
            }
            out.write(v.length);
            out.write(v, 0, v.length);
        }
        return out.toByteArray();
    }
}
