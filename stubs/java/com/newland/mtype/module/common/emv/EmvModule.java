package com.newland.mtype.module.common.emv;

import android.content.Context;

import com.newland.me.N900Terminal;
import com.newland.mtype.module.common.emv.level2.EmvLevel2ControllerExtListener;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.PosCrypto;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers.
 */
public class EmvModule {
    private final N900Terminal terminal;
    private final List<String> aids = new ArrayList<String>();
    private final Map<String, CAPublicKey> caKeys = new LinkedHashMap<String, CAPublicKey>();

    public EmvModule(N900Terminal terminal) {
        this.terminal = terminal;
    }

    public void initEmvModule(Context context) {
    }

    /** An AID parameter set (TLVs); it must name its AID in 9F06. */
    public synchronized boolean addAIDWithDataSource(byte[] data) {
        Map<Integer, byte[]> tlv = EmvTransInfo.parseTlv(data);
        byte[] aid = tlv == null ? null : tlv.get(0x9F06);
        if (aid == null || aid.length < 5) {
            return false;
        }
        String hex = PosCrypto.hex(aid);
        if (!aids.contains(hex)) {
            aids.add(hex);
        }
        return true;
    }

    /** Refused when expired or when its SHA-1 check sum (RID, index, modulus, exponent) is wrong. */
    public synchronized boolean addCAPublicKey(byte[] rid, CAPublicKey key) {
        if (key.getExpirationDate() != null && key.getExpirationDate().before(new Date())) {
            return false;
        }
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(rid);
            b.write(key.getIndex());
            b.write(key.getModulus());
            b.write(key.getExponent());
            byte[] sum = MessageDigest.getInstance("SHA-1").digest(b.toByteArray());
            if (!Arrays.equals(sum, key.getCheckSum())) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        caKeys.put(PosCrypto.hex(rid) + String.format("%02X", key.getIndex()), key);
        return true;
    }

    public synchronized boolean addCAPublicKeyWithDataSource(byte[] data) {
        Map<Integer, byte[]> tlv = EmvTransInfo.parseTlv(data);
        if (tlv == null || tlv.get(0x9F06) == null || tlv.get(0x9F22) == null || tlv.get(0xDF02) == null
                || tlv.get(0xDF04) == null || tlv.get(0xDF03) == null) {
            return false;
        }
        return addCAPublicKey(tlv.get(0x9F06), new CAPublicKey(tlv.get(0x9F22)[0] & 0xFF, 1, 1,
                tlv.get(0xDF02), tlv.get(0xDF04), tlv.get(0xDF03), null));
    }

    public EmvTransController getEmvTransController(EmvLevel2ControllerExtListener listener) {
        return new EmvTransController(this, terminal, listener);
    }

    public synchronized List<String> getAids() {
        return new ArrayList<String>(aids);
    }

    public synchronized List<String> getCaPublicKeyIds() {
        return new ArrayList<String>(caKeys.keySet());
    }

    synchronized boolean supports(String aid) {
        for (String a : aids) {
            if (aid.startsWith(a)) {
                return true;
            }
        }
        return false;
    }
}
