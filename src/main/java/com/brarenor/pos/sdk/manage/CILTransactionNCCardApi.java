/*
 * Builds the terminal's card transaction requests as ISO 8583 messages and sends them to the
 * server. Each public method fills a new IsoMessage from the caller's string map, the inherited
 * serial-number generator and the fixed terminal and merchant IDs. It then seals the message with
 * a MAC and passes it, with the caller's callback, to the inherited requestServer. The private
 * helpers below set the optional or composite fields: PIN data, card serial and track 2, the IC
 * data, and the subfield lists of fields 60, 61 and 63. Every public method ends in the same
 * order: all data fields, then setMac, then the getRecordMessage call where there is one, then the
 * send.
 */
package com.brarenor.pos.sdk.manage;

import android.text.TextUtils;

import com.brarenor.core.IsoCallback;
import com.brarenor.core.MacCalculator;
import com.brarenor.core.SerialNumGenerator;
import com.brarenor.core.MessageCalculator;
import com.brarenor.core.iso.EncodingType;
import com.brarenor.core.iso.FormatType;
import com.brarenor.core.iso.IsoField;
import com.brarenor.core.iso.IsoMessage;
import com.brarenor.core.iso.PosRequest;
import com.brarenor.core.util.HexUtil;
import com.brarenor.pos.sdk.constant.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The transaction methods share one template. The generators and MAC calculator given to the
 * constructor go to the superclass and are read here as serialNumGenerator and macCalculator.
 */
public class CILTransactionNCCardApi extends CILTransactionApi {

    public CILTransactionNCCardApi(SerialNumGenerator serialNumGenerator, MacCalculator macCalculator, MessageCalculator messageCalculator) {
        super(serialNumGenerator, macCalculator, messageCalculator);
    }

    /**
     * Sale: reads the card number, amount and expiry from the map and sends the IC data from
     * F55_IC_CARD, so the map must carry that key. Field 60 gets type code "22".
     */
    @Override
    public PosRequest sale(Map<String, String> dataMap, IsoCallback callback) {
        IsoMessage consume = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        // The card number is variable length, so LLVAR prefixes it with its digit count instead of
        // padding it.
        consume.setField(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, dataMap.get("F2_CARD_NUM")));
        consume.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "000000"));
        consume.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, dataMap.get("F4_AMOUNT")));
        // Field 11 takes whatever serialNumGenerator returns now. set60Field later asks the same
        // generator for the batch number.
        consume.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        // Only the first four characters of F14_EXPIRATION_DATE are sent. The value must be
        // non-null and at least four characters long, or substring throws before anything is sent.
        consume.setField(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, dataMap.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(dataMap, consume);
        consume.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        set23and35Fields(dataMap, consume);
        consume.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        consume.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Fields(consume);

        set55Field(dataMap, consume);
        setField57ForUPLD(dataMap, consume);
        set60Field("22", consume);
        // setMac must stay after the last setField. It packs the message as it is at that moment,
        // so a field added afterwards would travel without being covered by field 64.
        setMac(consume);
        // getRecordMessage runs after the MAC is set and before the send. Its result, not the
        // IsoMessage, is what the caller gets back.
        PosRequest posRequest = getRecordMessage(consume);
        requestServer(callback, consume);
        return posRequest;
    }

    /**
     * Pre-authorisation: same layout as sale, but with its own message type, processing code
     * "030000", field 25 set to "06" and field 60 type code "10". It also sends F55_IC_CARD, so
     * that key is required.
     */
    @Override
    public PosRequest preAuth(Map<String, String> dataMap, IsoCallback callback) {
        IsoMessage preAuth = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0100");
        preAuth.setField(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, dataMap.get("F2_CARD_NUM")));
        preAuth.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "030000"));
        preAuth.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, dataMap.get("F4_AMOUNT")));
        preAuth.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        preAuth.setField(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, dataMap.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(dataMap, preAuth);
        preAuth.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
        set23and35Fields(dataMap, preAuth);
        preAuth.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        preAuth.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Fields(preAuth);
        set55Field(dataMap, preAuth);
        setField57ForUPLD(dataMap, preAuth);
        set60Field("10", preAuth);
        setMac(preAuth);
        PosRequest posRequest = getRecordMessage(preAuth);
        requestServer(callback, preAuth);
        return posRequest;
    }

    /**
     * Completion of an earlier pre-authorisation. It sends F38_AUTH_CODE as field 38 with no
     * emptiness check, unlike set38Field. It also refers back through the three-part field 61. No
     * IC data is set, so F55_IC_CARD is not read.
     */
    @Override

    public PosRequest preAuthComplete(Map<String, String> dataMap, IsoCallback callback) {
        IsoMessage preAuthComplete = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        preAuthComplete.setField(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, dataMap.get("F2_CARD_NUM")));
        preAuthComplete.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "000000"));
        preAuthComplete.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, dataMap.get("F4_AMOUNT")));
        preAuthComplete.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        preAuthComplete.setField(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, dataMap.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(dataMap, preAuthComplete);
        preAuthComplete.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
        set23and35Fields(dataMap, preAuthComplete);
        preAuthComplete.setField(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, dataMap.get("F38_AUTH_CODE")));
        preAuthComplete.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        preAuthComplete.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Fields(preAuthComplete);
        setField57ForUPLD(dataMap, preAuthComplete);
        set60Field("20", preAuthComplete);
        setField61_3(dataMap, preAuthComplete);
        setMac(preAuthComplete);
        PosRequest posRequest = getRecordMessage(preAuthComplete);
        requestServer(callback, preAuthComplete);
        return posRequest;
    }

    /**
     * Cancel of a sale. The reference number comes from F37_REF_ID, and the auth code is sent only
     * if present. Field 61 holds just batch and serial, via set61_2Field rather than the
     * three-part setField61_3.
     */
    @Override
    public PosRequest saleCancel(Map<String, String> dataMap, IsoCallback callback) {
        IsoMessage saleCancel = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        saleCancel.setField(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, dataMap.get("F2_CARD_NUM")));
        saleCancel.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        saleCancel.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, dataMap.get("F4_AMOUNT")));
        saleCancel.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        saleCancel.setField(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, dataMap.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(dataMap, saleCancel);
        set23and35Fields(dataMap, saleCancel);
        saleCancel.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        // Twelve ASCII characters are declared for field 37, so F37_REF_ID is expected at that
        // length.
        saleCancel.setField(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, dataMap.get("F37_REF_ID")));
        set38Field(dataMap, saleCancel);
        saleCancel.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        saleCancel.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(saleCancel);
        setField57ForUPLD(dataMap, saleCancel);
        set60Field("23", saleCancel);
        set61_2Field(dataMap, saleCancel);

        setMac(saleCancel);

        PosRequest posRequest = getRecordMessage(saleCancel);
        requestServer(callback, saleCancel);
        return posRequest;
    }

    /**
     * Refund: returns the built IsoMessage itself rather than a PosRequest, and calls no
     * getRecordMessage. It is the only method that adds field 63, and it uses field 60 type code
     * "25".
     */
    @Override
    public IsoMessage refund(Map<String, String> dataMap, IsoCallback callback) {
        IsoMessage refund = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0220");
        refund.setField(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, dataMap.get("F2_CARD_NUM")));
        refund.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        refund.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, dataMap.get("F4_AMOUNT")));
        refund.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        refund.setField(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, dataMap.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(dataMap, refund);
        set23and35Fields(dataMap, refund);
        refund.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        refund.setField(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, dataMap.get("F37_REF_ID")));
        refund.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        refund.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(refund);
        setField57ForUPLD(dataMap, refund);
        set60Field("25", refund);
        setField61_3(dataMap, refund);
        set63Fields(refund);
        setMac(refund);
        requestServer(callback, refund);
        return refund;
    }

    /**
     * Cancel of a completion. It reads its reference number from F37_RET_REF_NUM, not F37_REF_ID
     * as saleCancel does, so callers must fill the key each method expects.
     */
    @Override
    public PosRequest preAuthCompleteCancel(Map<String, String> dataMap, IsoCallback callback) {
        IsoMessage preAuthCompleteCancel = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        preAuthCompleteCancel.setField(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, dataMap.get("F2_CARD_NUM")));
        preAuthCompleteCancel.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        preAuthCompleteCancel.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, dataMap.get("F4_AMOUNT")));
        preAuthCompleteCancel.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        preAuthCompleteCancel.setField(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, dataMap.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(dataMap, preAuthCompleteCancel);
        set23and35Fields(dataMap, preAuthCompleteCancel);
        preAuthCompleteCancel.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
        preAuthCompleteCancel.setField(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, dataMap.get("F37_RET_REF_NUM")));
        set38Field(dataMap, preAuthCompleteCancel);
        preAuthCompleteCancel.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        preAuthCompleteCancel.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(preAuthCompleteCancel);
        setField57ForUPLD(dataMap, preAuthCompleteCancel);
        set60Field("21", preAuthCompleteCancel);
        setField61_3(dataMap, preAuthCompleteCancel);
        setMac(preAuthCompleteCancel);
        PosRequest record = getRecordMessage(preAuthCompleteCancel);
        requestServer(callback, preAuthCompleteCancel);
        return record;
    }

    /**
     * Cancel of a pre-authorisation: it sets no field 37, only the optional field 38 and the
     * three-part field 61, with field 60 type code "11".
     */
    @Override
    public PosRequest preAuthCancel(Map<String, String> dataMap, IsoCallback callback) {
        IsoMessage preAuthCancel = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0100");
        preAuthCancel.setField(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, dataMap.get("F2_CARD_NUM")));
        preAuthCancel.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        preAuthCancel.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, dataMap.get("F4_AMOUNT")));
        preAuthCancel.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        preAuthCancel.setField(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, dataMap.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(dataMap, preAuthCancel);
        set23and35Fields(dataMap, preAuthCancel);
        preAuthCancel.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
        set38Field(dataMap, preAuthCancel);
        preAuthCancel.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        preAuthCancel.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(preAuthCancel);
        setField57ForUPLD(dataMap, preAuthCancel);
        set60Field("11", preAuthCancel);
        setField61_3(dataMap, preAuthCancel);
        setMac(preAuthCancel);
        PosRequest record = getRecordMessage(preAuthCancel);
        requestServer(callback, preAuthCancel);
        return record;
    }

    /**
     * Sets no field 14 and no fixed currency. Fields 49 and 51 come from
     * F49_TRANSACTION_CURRENCY_CODE and F51_CARDHOLDER_CURRENCY_CODE, and field 6 from
     * F6_CUT_AMOUNT alongside the field 4 amount. Like refund, it returns the IsoMessage.
     */
    @Override
    public IsoMessage mDCCTransferEDC(Map<String, String> dataMap, IsoCallback callback) {
        IsoMessage mDCCTransferEDC = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0220");
        mDCCTransferEDC.setField(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, dataMap.get("F2_CARD_NUM")));
        mDCCTransferEDC.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "960000"));
        mDCCTransferEDC.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, dataMap.get("F4_AMOUNT")));
        mDCCTransferEDC.setField(6, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, dataMap.get("F6_CUT_AMOUNT")));
        mDCCTransferEDC.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        setPIn(dataMap, mDCCTransferEDC);
        set23and35Fields(dataMap, mDCCTransferEDC);
        mDCCTransferEDC.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        mDCCTransferEDC.setField(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, dataMap.get("F37_RET_REF_NUM")));
        set38Field(dataMap, mDCCTransferEDC);
        mDCCTransferEDC.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        mDCCTransferEDC.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        // Three ASCII characters are declared for each currency field, so the map values are
        // expected at that length.
        mDCCTransferEDC.setField(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, dataMap.get("F49_TRANSACTION_CURRENCY_CODE")));
        mDCCTransferEDC.setField(51, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, dataMap.get("F51_CARDHOLDER_CURRENCY_CODE")));
        setField57ForUPLD(dataMap, mDCCTransferEDC);
        set60Field("00", mDCCTransferEDC);
        setField61_3(dataMap, mDCCTransferEDC);
        setMac(mDCCTransferEDC);
        requestServer(callback, mDCCTransferEDC);
        return mDCCTransferEDC;
    }

    /**
     * Balance inquiry: it carries no amount in field 4, but it does send field 55, so F55_IC_CARD
     * must be present. Field 60 type code is "01".
     */
    @Override
    public IsoMessage checkBalance(Map<String, String> dataMap, IsoCallback callback) {
        IsoMessage checkBalance = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        checkBalance.setField(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, dataMap.get("F2_CARD_NUM")));
        checkBalance.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "310000"));
        checkBalance.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        checkBalance.setField(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, dataMap.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(dataMap, checkBalance);
        set23and35Fields(dataMap, checkBalance);
        checkBalance.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        checkBalance.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        checkBalance.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(checkBalance);
        set55Field(dataMap, checkBalance);
        setField57ForUPLD(dataMap, checkBalance);
        set60Field("01", checkBalance);
        setMac(checkBalance);
        requestServer(callback, checkBalance);
        return checkBalance;
    }

    // help methods
    private void set49Fields(IsoMessage consume) {
        // Writes the fixed three-character value "156" as field 49 for sale, preAuth and
        // preAuthComplete. set49Field below writes the identical field for the other flows.
        String termsnIDStr = "156";
        consume.setField(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, termsnIDStr));
    }

    /**
     * A non-null, non-empty F52_PIN adds the PIN block in field 52, along with fields 26 and 53
     * and entry mode "071" in field 22. Otherwise only field 22 is set, as "072". Either way field
     * 22 is always written here, so callers do not set it themselves.
     */
    private void setPIn(Map<String, String> dataMap, IsoMessage consume) {
        if (dataMap.get("F52_PIN") != null && !dataMap.get("F52_PIN").isEmpty()) {
            consume.setField(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "071"));
            consume.setField(26, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
            // The PIN is a string in an 8-byte binary field, so it is expected in hex form, as the
            // MAC is in setMac.
            consume.setField(52, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, dataMap.get("F52_PIN")));
            consume.setField(53, new IsoField(16, EncodingType.ENCODING_TYPE_BCD, "2600000000000000"));
        } else {
            consume.setField(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "072"));
        }
    }

    /**
     * Field 55 is sent exactly as the caller supplies it. A null value throws NullPointerException
     * at length() before the field is built.
     */
    private void set55Field(Map<String, String> dataMap, IsoMessage consume) {
        String f55 = dataMap.get("F55_IC_CARD");
        // The length argument counts bytes: the IC data arrives as a hex string with two
        // characters per byte, so 300 characters give 150.
        consume.setField(55, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, f55, f55.length() / 2));
    }

    /**
     * Field 60 is built as a list of BCD subfields: the two-digit type code, the six-digit batch
     * number, then the constants "000", "6" and "0". That makes 2+6+3+1+1 = 13 digits, packed as
     * one LLLVAR field. The type code is the only part that differs between the public methods.
     */
    private void set60Field(String typeCode, IsoMessage consume) {
        List<IsoField> f60 = new ArrayList<IsoField>();
        f60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, typeCode));
        f60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getBatchNum()));
        f60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "000"));
        f60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "6"));
        f60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        consume.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, f60));
    }

    /**
     * Adds track 2 as an LLVAR BCD field only when F35_TRACK2 is non-null and non-empty. An absent
     * value returns early, leaving field 35 unset.
     */
    private void setField35(Map<String, String> dataMap, IsoMessage consume) {
        if (dataMap.get("F35_TRACK2") == null ||
                "".equals(dataMap.get("F35_TRACK2"))) {
            return;
        }
        consume.setField(35, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, dataMap.get("F35_TRACK2")));
    }

    /**
     * Three-part field 61 from F61_1_BATCH_NO, F61_2_SERIAL_NO and F61_3_TRADE_DATE: six, six and
     * four BCD digits, 16 in all, in one LLLVAR field. The keys are read without checks, so
     * callers must supply all three.
     */
    private void setField61_3(Map<String, String> dataMap, IsoMessage consume) {
        List<IsoField> f61 = new ArrayList<IsoField>();
        f61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, dataMap.get("F61_1_BATCH_NO")));
        f61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, dataMap.get("F61_2_SERIAL_NO")));
        f61.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, dataMap.get("F61_3_TRADE_DATE")));
        consume.setField(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, f61));
    }

    /**
     * Packs the message as built so far, passes the bytes to macCalculator and stores the result
     * as the 8-byte binary field 64. The MAC is therefore computed before field 64 is present,
     * which is why every public method calls this last before the send.
     */
    private void setMac(IsoMessage message) {
        byte[] data = message.pack();
        byte[] mac = macCalculator.calcMac(data);
        // Binary fields here take their values as strings, as field 52 does, so the MAC bytes are
        // hex-encoded before being stored.
        String macHex = HexUtil.toHexString(mac, 0, mac.length);
        message.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, macHex));
    }

    /**
     * Both fields are optional. TextUtils.isEmpty treats null and "" alike, so a missing or empty
     * F23_CARD_SERIAL or F35_TRACK2 leaves that field out instead of sending an empty one.
     */
    private void set23and35Fields(Map<String, String> dataMap, IsoMessage message) {
        if (!TextUtils.isEmpty(dataMap.get("F23_CARD_SERIAL"))) {
            message.setField(23, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, dataMap.get("F23_CARD_SERIAL")));
        }

        if (!TextUtils.isEmpty(dataMap.get("F35_TRACK2"))) {
            message.setField(35, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR, dataMap.get("F35_TRACK2")));
        }
    }

    /**
     * Field 38 is added as six ASCII characters only for a non-null, non-empty F38_AUTH_CODE.
     * Flows without an auth code simply omit it.
     */
    private void set38Field(Map<String, String> dataMap, IsoMessage consume) {
        if (dataMap.get("F38_AUTH_CODE") == null ||
                "".equals(dataMap.get("F38_AUTH_CODE"))) {
            return;
        }
        consume.setField(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, dataMap.get("F38_AUTH_CODE")));
    }

    /**
     * Same fixed field 49 as set49Fields. It is used by saleCancel, refund, preAuthCompleteCancel,
     * preAuthCancel and checkBalance.
     */
    private void set49Field(IsoMessage message) {
        String termsnIDStr = "156";
        message.setField(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, termsnIDStr));
    }

    /**
     * Two-part field 61 for saleCancel: batch and serial, six BCD digits each, 12 in all. Unlike
     * setField61_3, it carries no date.
     */
    private void set61_2Field(Map<String, String> dataMap, IsoMessage consume) {
        List<IsoField> f61 = new ArrayList<IsoField>();
        f61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, dataMap.get("F61_1_BATCH_NO")));
        f61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, dataMap.get("F61_2_SERIAL_NO")));
        consume.setField(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, f61));
    }

    /**
     * Field 63 is an LLLVAR list with a single three-character ASCII subfield "000". Only refund
     * adds it.
     */
    private void set63Fields(IsoMessage message) {
        List<IsoField> f63 = new ArrayList<IsoField>();
        f63.add(new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "000"));
        message.setField(63, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, f63));
    }
}
