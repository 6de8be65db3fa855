package com.newland.mtype.module.common.emv;

import com.newland.mtype.tlv.TLVPackage;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.PosCrypto;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers. The EMV data of one transaction,
 * by tag.
 */
public class EmvTransInfo {
    private final Map<Integer, byte[]> tags = new LinkedHashMap<Integer, byte[]>();
    private String cardNo;
    private String cardSequenceNumber;
    private String cardExpirationDate;
    private byte[] track2;
    private int executeRslt;

    void put(int tag, byte[] value) {
        tags.put(tag, value);
    }

    byte[] tag(int tag) {
        return tags.get(tag);
    }

    void setCard(String cardNo, String psn, String expiry, byte[] track2) {
        this.cardNo = cardNo;
        this.cardSequenceNumber = psn;
        this.cardExpirationDate = expiry;
        this.track2 = track2;
    }

    void setExecuteRslt(int executeRslt) {
        this.executeRslt = executeRslt;
    }

    /** The listed tags that this transaction has, as a TLV package (field 55). */
    public TLVPackage setExternalInfoPackage(List<Integer> wanted) {
        TLVPackage p = new TLVPackage();
        for (Integer t : wanted) {
            if (tags.containsKey(t)) {
                p.append(t, tags.get(t));
            }
        }
        return p;
    }

    public String getCardNo() { return cardNo; }
    public String getCardSequenceNumber() { return cardSequenceNumber; }
    public String getCardExpirationDate() { return cardExpirationDate; }
    public void setCardExpirationDate(String date) { cardExpirationDate = date; }
    public byte[] getTrack_2_eqv_data() { return track2; }
    public int getExecuteRslt() { return executeRslt; }
    public byte getCryptogramInformationData() { byte[] b = tags.get(0x9F27); return b == null ? 0 : b[0]; }
    public byte[] getUnpredictableNumber() { return tags.get(0x9F37); }
    public byte[] getAppTransactionCounter() { return tags.get(0x9F36); }
    public byte[] getTerminalVerificationResults() { return tags.get(0x95); }
    public String getTransactionDate() { return hex(0x9A); }
    public String getTransactionType() { return hex(0x9C); }
    public String getAmountAuthorisedNumeric() { return hex(0x9F02); }
    public String getTransactionCurrencyCode() { return hex(0x5F2A); }
    public byte[] getApplicationInterchangeProfile() { return tags.get(0x82); }
    public String getTerminalCountryCode() { return hex(0x9F1A); }
    public String getAmountOtherNumeric() { return hex(0x9F03); }
    public byte[] getTerminal_capabilities() { return tags.get(0x9F33); }
    public byte[] getEcIssuerAuthorizationCode() { return tags.get(0x9F74); }
    public byte[] getCvmRslt() { return tags.get(0x9F34); }
    public String getTerminalType() { return hex(0x9F35); }
    public String getInterface_device_serial_number() { byte[] b = tags.get(0x9F1E); return b == null ? null : new String(b); }
    public byte[] getDedicatedFileName() { return tags.get(0x84); }
    public byte[] getAppVersionNumberTerminal() { return tags.get(0x9F09); }
    public byte[] getTransactionSequenceCounter() { return tags.get(0x9F41); }
    public byte[] getIssuerScriptTemplate1() { return tags.get(0x71); }
    public byte[] getIssuerScriptTemplate2() { return tags.get(0x72); }
    public byte[] getScriptExecuteRslt() { return tags.get(0xDF31); }
    public byte[] getCardProductIdatification() { return tags.get(0x9F63); }

    private String hex(int tag) {
        byte[] b = tags.get(tag);
        return b == null ? null : PosCrypto.hex(b);
    }

    /** BER-TLV with 1- or 2-byte tags; null if malformed. */
    static Map<Integer, byte[]> parseTlv(byte[] data) {
        Map<Integer, byte[]> out = new LinkedHashMap<Integer, byte[]>();
        int pos = 0;
        try {
            while (pos < data.length) {
                int tag = data[pos++] & 0xFF;
                if ((tag & 0x1F) == 0x1F) {
                    tag = (tag << 8) | (data[pos++] & 0xFF);
                }
                int len = data[pos++] & 0xFF;
                if (len == 0x81) {
                    len = data[pos++] & 0xFF;
                } else if (len == 0x82) {
                    len = ((data[pos++] & 0xFF) << 8) | (data[pos++] & 0xFF);
                }
                if (pos + len > data.length) {
                    return null;
                }
                byte[] v = new byte[len];
                System.arraycopy(data, pos, v, 0, len);
                out.put(tag, v);
                pos += len;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
        return out;
    }
}
