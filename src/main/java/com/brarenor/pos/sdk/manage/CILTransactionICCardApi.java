/*
 * Builds and sends ISO 8583-style request messages for IC-card transactions: sale,
 * pre-authorization and its completion and cancellations, refund, a currency-conversion transfer
 * and a balance inquiry. Each public method creates an IsoMessage with the configured TPDU and
 * header and its own message type. It fills fields from the input map and from constants, adds
 * shared fields through the private helpers, sets the MAC last and passes the message to
 * requestServer with the caller's callback. Serial and batch numbers come from the inherited
 * serialNumGenerator, and the MAC from macCalculator. Most methods return a PosRequest from
 * getRecordMessage, while refund, mDCCTransferEDC and checkBalance return the IsoMessage itself.
 */
package com.brarenor.pos.sdk.manage;

import android.text.TextUtils;

import com.brarenor.core.IsoCallback;
import com.brarenor.core.MacCalculator;
import com.brarenor.core.SerialNumGenerator;
import com.brarenor.core.MessageCalculator;
import com.brarenor.core.iso.IsoField;
import com.brarenor.core.iso.IsoMessage;
import com.brarenor.core.iso.PosRequest;
import com.brarenor.core.util.HexUtil;
import com.brarenor.pos.sdk.constant.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.brarenor.core.iso.EncodingType.ENCODING_TYPE_ASCII;
import static com.brarenor.core.iso.EncodingType.ENCODING_TYPE_BCD;
import static com.brarenor.core.iso.EncodingType.ENCODING_TYPE_BINARY;
import static com.brarenor.core.iso.FormatType.FORMAT_TYPE_LLLVAR;
import static com.brarenor.core.iso.FormatType.FORMAT_TYPE_LLVAR;

/**
 * IC-card versions of the transaction builders declared by CILTransactionApi; they rely on the
 * inherited serialNumGenerator, macCalculator, getRecordMessage, requestServer and
 * setField57ForUPLD.
 */
public class CILTransactionICCardApi extends CILTransactionApi {

    /**
     * Hands all three collaborators to the superclass unchanged; this class keeps no state of its
     * own.
     */
    public CILTransactionICCardApi(SerialNumGenerator serialNumGenerator, MacCalculator macCalculator, MessageCalculator messageCalculator) {
        super(serialNumGenerator, macCalculator, messageCalculator);
    }

    @Override
    public PosRequest sale(Map<String, String> saleInfo, IsoCallback callback) {
        // Sale uses message type "0200", processing code "000000", field 25 "00" and field 60 type
        // "22".
        IsoMessage isoMessage = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        // LLVAR field, so its length prefix follows the card number's length rather than a fixed
        // size.
        isoMessage.set(2, new IsoField(ENCODING_TYPE_BCD, FORMAT_TYPE_LLVAR,
                saleInfo.get("F2_CARD_NUM")));
        isoMessage.set(3, new IsoField(6, ENCODING_TYPE_BCD, "000000"));
        isoMessage.set(4, new IsoField(12, ENCODING_TYPE_BCD,
                saleInfo.get("F4_AMOUNT")));
        // Each getSerialNum call is made once per message, so field 11 is drawn fresh for every
        // request built here.
        isoMessage.set(11, new IsoField(6, ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        // Keeps only the first four characters of the expiration date, e.g. "251231" becomes
        // "2512"; a null value or one shorter than four characters throws before anything is sent.
        isoMessage.set(14, new IsoField(4, ENCODING_TYPE_BCD,
                saleInfo.get("F14_EXPIRATION_DATE").substring(0, 4)));
        // Sets field 22 in all cases and fields 26, 52 and 53 only when a PIN block is supplied.
        setPIn(saleInfo, isoMessage);

        isoMessage.set(25, new IsoField(2, ENCODING_TYPE_BCD, "00"));

        set23and35Fields(saleInfo, isoMessage);

        isoMessage.set(41, new IsoField(8, ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        isoMessage.set(42, new IsoField(15, ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(isoMessage);
        // Requires F55_IC_CARD in the map, since set55Field reads its length.
        set55Field(saleInfo, isoMessage);
        setField57ForUPLD(saleInfo, isoMessage);
        set60Field("22", isoMessage);
        // Must come after every other field is set, because the MAC is computed over the message
        // as packed at this point; fields added later would not be covered.
        setMac(isoMessage);

        // Taken after the MAC so the record includes field 64, and before the request goes out.
        PosRequest pos = getRecordMessage(isoMessage);
        requestServer(callback, isoMessage);
        return pos;
    }

    @Override
    public PosRequest preAuth(Map<String, String> saleInfo, IsoCallback callback) {
        // Pre-authorization uses message type "0100", processing code "030000", field 25 "06" and
        // field 60 type "10".
        IsoMessage isoMessage = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0100");
        isoMessage.set(2, new IsoField(ENCODING_TYPE_BCD, FORMAT_TYPE_LLVAR, saleInfo.get("F2_CARD_NUM")));

        isoMessage.set(3, new IsoField(6, ENCODING_TYPE_BCD, "030000"));
        isoMessage.set(4, new IsoField(12, ENCODING_TYPE_BCD, saleInfo.get("F4_AMOUNT")));
        isoMessage.set(11, new IsoField(6, ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        isoMessage.set(14, new IsoField(4, ENCODING_TYPE_BCD, saleInfo.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(saleInfo, isoMessage);
        set23and35Fields(saleInfo, isoMessage);
        isoMessage.set(25, new IsoField(2, ENCODING_TYPE_BCD, "06"));
        set23and35Fields(saleInfo, isoMessage);

        isoMessage.set(41, new IsoField(8, ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        isoMessage.set(42, new IsoField(15, ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(isoMessage);
        set55Field(saleInfo, isoMessage);
        setField57ForUPLD(saleInfo, isoMessage);
        set60Field("10", isoMessage);
        setMac(isoMessage);

        PosRequest pos = getRecordMessage(isoMessage);
        requestServer(callback, isoMessage);
        return pos;
    }

    @Override
    public PosRequest preAuthComplete(Map<String, String> preauthCompleteInfo, IsoCallback callback) {
        // Completion reuses "0200" with processing code "000000" but adds field 38 and the
        // original-transaction reference in field 61; it sends no field 55.
        IsoMessage isoMessage = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        isoMessage.set(2, new IsoField(ENCODING_TYPE_BCD, FORMAT_TYPE_LLVAR, preauthCompleteInfo.get("F2_CARD_NUM")));
        isoMessage.set(3, new IsoField(6, ENCODING_TYPE_BCD, "000000"));
        isoMessage.set(4, new IsoField(12, ENCODING_TYPE_BCD, preauthCompleteInfo.get("F4_AMOUNT")));
        isoMessage.set(11, new IsoField(6, ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        isoMessage.set(14, new IsoField(4, ENCODING_TYPE_BCD,
                preauthCompleteInfo.get("F14_EXPIRATION_DATE").substring(0, 4)));

        setPIn(preauthCompleteInfo, isoMessage);
        set23and35Fields(preauthCompleteInfo, isoMessage);
        isoMessage.set(25, new IsoField(2, ENCODING_TYPE_BCD, "06"));
        // Field 38 is added only when the map holds an authorization code of exactly six
        // characters; otherwise it is left out without error.
        set38Field(preauthCompleteInfo, isoMessage);
        isoMessage.set(41, new IsoField(8, ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        isoMessage.set(42, new IsoField(15, ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(isoMessage);
        setField57ForUPLD(preauthCompleteInfo, isoMessage);
        set60Field("20", isoMessage);
        // Field 61 carries the original batch number, serial number and trade date from the map.
        set61_3Field(preauthCompleteInfo, isoMessage);
        setMac(isoMessage);

        PosRequest pos = getRecordMessage(isoMessage);
        requestServer(callback, isoMessage);
        return pos;
    }

    /**
     * 构造一个消费撤销交易包
     */
    @Override
    public PosRequest saleCancel(Map<String, String> saleCancelInfo, IsoCallback callback) {
        // Sale cancellation uses processing code "200000", field 60 type "23" and a two-part field
        // 61 without the trade date.
        IsoMessage isoMessage = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");

        isoMessage.set(2, new IsoField(ENCODING_TYPE_BCD, FORMAT_TYPE_LLVAR,
                saleCancelInfo.get("F2_CARD_NUM")));
        isoMessage.set(3, new IsoField(6, ENCODING_TYPE_BCD, "200000"));
        isoMessage.set(4, new IsoField(12, ENCODING_TYPE_BCD, saleCancelInfo.get("F4_AMOUNT")));
        isoMessage.set(11, new IsoField(6, ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        isoMessage.set(14, new IsoField(4, ENCODING_TYPE_BCD,
                saleCancelInfo.get("F14_EXPIRATION_DATE").substring(0, 4)));

        setPIn(saleCancelInfo, isoMessage);
        set23and35Fields(saleCancelInfo, isoMessage);
        isoMessage.set(25, new IsoField(2, ENCODING_TYPE_BCD, "00"));
        // Reference number is read from key "F37_REF_ID", a 12-character ASCII field.
        isoMessage.set(37, new IsoField(12, ENCODING_TYPE_ASCII, saleCancelInfo.get("F37_REF_ID")));

        set38Field(saleCancelInfo, isoMessage);

        isoMessage.set(41, new IsoField(8, ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        isoMessage.set(42, new IsoField(15, ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(isoMessage);
        setField57ForUPLD(saleCancelInfo, isoMessage);
        set60Field("23", isoMessage);
        // Only batch and serial number of the original sale are sent here, unlike the three-part
        // field 61 used elsewhere.
        set61_2Field(saleCancelInfo, isoMessage);
        setMac(isoMessage);

        PosRequest pos = getRecordMessage(isoMessage);
        requestServer(callback, isoMessage);
        return pos;
    }

    @Override
    public IsoMessage refund(Map<String, String> refundInfo, IsoCallback callback) {
        // Refund uses message type "0220", adds field 63 and returns the built IsoMessage instead
        // of a PosRequest record.
        IsoMessage isoMessage = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0220");
        isoMessage.set(2, new IsoField(ENCODING_TYPE_BCD, FORMAT_TYPE_LLVAR,
                refundInfo.get("F2_CARD_NUM")));
        isoMessage.set(3, new IsoField(6, ENCODING_TYPE_BCD, "200000"));
        isoMessage.set(4, new IsoField(12, ENCODING_TYPE_BCD, refundInfo.get("F4_AMOUNT")));
        isoMessage.set(11, new IsoField(6, ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        isoMessage.set(14, new IsoField(4, ENCODING_TYPE_BCD,
                refundInfo.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(refundInfo, isoMessage);
        set23and35Fields(refundInfo, isoMessage);
        isoMessage.set(25, new IsoField(2, ENCODING_TYPE_BCD, "00"));
        isoMessage.set(37, new IsoField(12, ENCODING_TYPE_ASCII, refundInfo.get("F37_REF_ID")));
        isoMessage.set(41, new IsoField(8, ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        isoMessage.set(42, new IsoField(15, ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(isoMessage);
        setField57ForUPLD(refundInfo, isoMessage);
        set60Field("25", isoMessage);
        set61_3Field(refundInfo, isoMessage);
        // Placed before setMac so field 63 is included in the MAC input.
        set63Fields(isoMessage);
        setMac(isoMessage);

        requestServer(callback, isoMessage);
        return isoMessage;
    }

    @Override
    public PosRequest preAuthCompleteCancel(Map<String, String> preAuthCompleteCancelInfo, IsoCallback callback) {
        // Reads its reference number from key "F37_RET_REF_NUM", not "F37_REF_ID" as saleCancel
        // and refund do, so callers must supply the matching key.
        IsoMessage isoMessage = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");

        isoMessage.set(2, new IsoField(ENCODING_TYPE_BCD, FORMAT_TYPE_LLVAR,
                preAuthCompleteCancelInfo.get("F2_CARD_NUM")));
        isoMessage.set(3, new IsoField(6, ENCODING_TYPE_BCD, "200000"));
        isoMessage.set(4, new IsoField(12, ENCODING_TYPE_BCD, preAuthCompleteCancelInfo.get("F4_AMOUNT")));
        isoMessage.set(11, new IsoField(6, ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        isoMessage.set(14, new IsoField(4, ENCODING_TYPE_BCD,
                preAuthCompleteCancelInfo.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(preAuthCompleteCancelInfo, isoMessage);
        set23and35Fields(preAuthCompleteCancelInfo, isoMessage);
        isoMessage.set(25, new IsoField(2, ENCODING_TYPE_BCD, "06"));
        isoMessage.set(37, new IsoField(12, ENCODING_TYPE_ASCII,
                preAuthCompleteCancelInfo.get("F37_RET_REF_NUM")));

        set38Field(preAuthCompleteCancelInfo, isoMessage);

        isoMessage.set(41, new IsoField(8, ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        isoMessage.set(42, new IsoField(15, ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(isoMessage);

        setField57ForUPLD(preAuthCompleteCancelInfo, isoMessage);
        // Field 60 type "21" and a three-part field 61 point back to the completion being
        // cancelled.
        set60Field("21", isoMessage);
        set61_3Field(preAuthCompleteCancelInfo, isoMessage);
        setMac(isoMessage);

        PosRequest pos = getRecordMessage(isoMessage);
        requestServer(callback, isoMessage);

        return pos;
    }

    @Override
    public PosRequest preAuthCancel(Map<String, String> preAuthCancelInfo, IsoCallback callback) {
        // Pre-authorization cancellation keeps message type "0100" but uses processing code
        // "200000" and field 60 type "11"; it sends no field 37.
        IsoMessage isoMessage = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0100");

        isoMessage.set(2, new IsoField(ENCODING_TYPE_BCD, FORMAT_TYPE_LLVAR,
                preAuthCancelInfo.get("F2_CARD_NUM")));
        isoMessage.set(3, new IsoField(6, ENCODING_TYPE_BCD, "200000"));
        isoMessage.set(4, new IsoField(12, ENCODING_TYPE_BCD, preAuthCancelInfo.get("F4_AMOUNT")));
        isoMessage.set(11, new IsoField(6, ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        isoMessage.set(14, new IsoField(4, ENCODING_TYPE_BCD,
                preAuthCancelInfo.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(preAuthCancelInfo, isoMessage);
        set23and35Fields(preAuthCancelInfo, isoMessage);
        isoMessage.set(25, new IsoField(2, ENCODING_TYPE_BCD, "06"));

        set38Field(preAuthCancelInfo, isoMessage);

        isoMessage.set(41, new IsoField(8, ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        isoMessage.set(42, new IsoField(15, ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(isoMessage);

        setField57ForUPLD(preAuthCancelInfo, isoMessage);
        set60Field("11", isoMessage);
        set61_3Field(preAuthCancelInfo, isoMessage);
        setMac(isoMessage);

        PosRequest pos = getRecordMessage(isoMessage);
        requestServer(callback, isoMessage);

        return pos;
    }

    @Override
    public IsoMessage mDCCTransferEDC(Map<String, String> mdccExchangeRateInfo, IsoCallback callback) {
        // Uses "0220" and processing code "960000"; unlike the others it sends no field 14, adds
        // field 6 and field 51, and takes field 49 from the map instead of set49Field.
        IsoMessage isoMessage = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0220");
        isoMessage.set(2, new IsoField(ENCODING_TYPE_BCD, FORMAT_TYPE_LLVAR,
                mdccExchangeRateInfo.get("F2_CARD_NUM")));
        isoMessage.set(3, new IsoField(6, ENCODING_TYPE_BCD, "960000"));
        isoMessage.set(4, new IsoField(12, ENCODING_TYPE_BCD, mdccExchangeRateInfo.get("F4_AMOUNT")));
        // Second amount from key "F6_CUT_AMOUNT", encoded like field 4 as 12 BCD digits.
        isoMessage.set(6, new IsoField(12, ENCODING_TYPE_BCD, mdccExchangeRateInfo.get("F6_CUT_AMOUNT")));
        isoMessage.set(11, new IsoField(6, ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        setPIn(mdccExchangeRateInfo, isoMessage);
        set23and35Fields(mdccExchangeRateInfo, isoMessage);
        isoMessage.set(25, new IsoField(2, ENCODING_TYPE_BCD, "00"));
        isoMessage.set(37, new IsoField(12, ENCODING_TYPE_ASCII, mdccExchangeRateInfo.get("F37_RET_REF_NUM")));
        set38Field(mdccExchangeRateInfo, isoMessage);
        isoMessage.set(41, new IsoField(8, ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        isoMessage.set(42, new IsoField(15, ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        // Both currency codes are 3-character ASCII values supplied by the caller.
        isoMessage.set(49, new IsoField(3, ENCODING_TYPE_ASCII, mdccExchangeRateInfo.get("F49_TRANSACTION_CURRENCY_CODE")));
        isoMessage.set(51, new IsoField(3, ENCODING_TYPE_ASCII, mdccExchangeRateInfo.get("F51_CARDHOLDER_CURRENCY_CODE")));
        setField57ForUPLD(mdccExchangeRateInfo, isoMessage);
        set60Field("00", isoMessage);
        set61_3Field(mdccExchangeRateInfo, isoMessage);
        setMac(isoMessage);

        requestServer(callback, isoMessage);
        return isoMessage;
    }

    @Override
    public IsoMessage checkBalance(Map<String, String> queryBalanceInfo, IsoCallback callback) {
        // Balance inquiry sends no amount field 4 and no field 57, but does send the IC data in
        // field 55; field 60 type is "01".
        IsoMessage isoMessage = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        isoMessage.set(2, new IsoField(ENCODING_TYPE_BCD, FORMAT_TYPE_LLVAR,
                queryBalanceInfo.get("F2_CARD_NUM")));
        isoMessage.set(3, new IsoField(6, ENCODING_TYPE_BCD, "310000"));
        isoMessage.set(11, new IsoField(6, ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        isoMessage.set(14, new IsoField(4, ENCODING_TYPE_BCD,
                queryBalanceInfo.get("F14_EXPIRATION_DATE").substring(0, 4)));
        setPIn(queryBalanceInfo, isoMessage);
        set23and35Fields(queryBalanceInfo, isoMessage);
        isoMessage.set(25, new IsoField(2, ENCODING_TYPE_BCD, "00"));
        isoMessage.set(41, new IsoField(8, ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        isoMessage.set(42, new IsoField(15, ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        set49Field(isoMessage);
        set55Field(queryBalanceInfo, isoMessage);
        set60Field("01", isoMessage);
        setMac(isoMessage);

        requestServer(callback, isoMessage);
        return isoMessage;
    }

    /**
     * Chooses the entry-mode value in field 22 by whether a PIN block is present.
     */
    private void setPIn(Map<String, String> data, IsoMessage isoMessage) {
        // A missing or empty F52_PIN takes the else branch, so no PIN fields are sent.
        if (data.get("F52_PIN") != null && !data.get("F52_PIN").isEmpty()) {
            //051 input including pin
            isoMessage.set(22, new IsoField(3, ENCODING_TYPE_BCD, "051"));

            // Fields 26, 52 and 53 are set together only in this branch.
            isoMessage.set(26, new IsoField(2, ENCODING_TYPE_BCD, "06"));
            // The PIN block string is stored as an 8-byte binary field.
            isoMessage.set(52, new IsoField(8, ENCODING_TYPE_BINARY, data.get("F52_PIN")));
            isoMessage.set(53, new IsoField(16, ENCODING_TYPE_BCD, "2600000000000000"));
        } else {
            // Without a PIN only field 22 changes, to "052".
            isoMessage.set(22, new IsoField(3, ENCODING_TYPE_BCD, "052"));
        }
    }

    /**
     * Field 60 is a composite of five BCD subfields of 2, 6, 3, 1 and 1 digits, 13 digits in all,
     * wrapped in one LLLVAR field.
     */
    private void set60Field(String type, IsoMessage isoMessage) {
        List<IsoField> list = new ArrayList<IsoField>();
        list.add(new IsoField(2, ENCODING_TYPE_BCD, type));//交易类型码2
        // Batch number comes from the generator, so every message built here shares the current
        // batch.
        list.add(new IsoField(6, ENCODING_TYPE_BCD, serialNumGenerator.getBatchNum()));// 批次号6
        list.add(new IsoField(3, ENCODING_TYPE_BCD, "000"));
        list.add(new IsoField(1, ENCODING_TYPE_BCD, "6"));
        list.add(new IsoField(1, ENCODING_TYPE_BCD, "0"));
        isoMessage.set(60, new IsoField(FORMAT_TYPE_LLLVAR, list));
    }

    private void set23and35Fields(Map<String, String> data, IsoMessage isoMessage) {
        // TextUtils.isEmpty treats null and "" alike, so either field is simply omitted when its
        // key is missing or blank.
        if (!TextUtils.isEmpty(data.get("F23_CARD_SERIAL"))) {
            isoMessage.set(23, new IsoField(3, ENCODING_TYPE_BCD, data.get("F23_CARD_SERIAL")));
        }
        if (!TextUtils.isEmpty(data.get("F35_TRACK2"))) {
            isoMessage.set(35, new IsoField(ENCODING_TYPE_BCD, FORMAT_TYPE_LLVAR, data.get("F35_TRACK2")));
        }
    }

    /**
     * The IC data is a hex string, so its byte length is half its character count, e.g. 40 hex
     * characters give a length of 20.
     */
    private void set55Field(Map<String, String> data, IsoMessage isoMessage) {
        String icCardData = data.get("F55_IC_CARD");
        isoMessage.set(55, new IsoField(FORMAT_TYPE_LLLVAR, icCardData, icCardData.length() / 2));
    }

    /**
     * Packs the message as it stands, computes the MAC over those bytes, and stores it hex-encoded
     * in field 64.
     */
    private void setMac(IsoMessage isoMessage) {
        byte[] msgBytes = isoMessage.pack();
        byte[] mac = macCalculator.calcMac(msgBytes);
        // An 8-byte MAC becomes 16 hex characters, which field 64 holds as 8 binary bytes.
        String msgMac = HexUtil.toHexString(mac, 0, mac.length);

        isoMessage.set(64, new IsoField(8, ENCODING_TYPE_BINARY, msgMac));
    }

    private void set49Field(IsoMessage isoMessage) {
        // Every builder except mDCCTransferEDC uses this fixed currency code.
        isoMessage.set(49, new IsoField(3, ENCODING_TYPE_ASCII, "156"));
    }

    /**
     * Three-part field 61: batch number and serial number of 6 digits each, then a 4-digit trade
     * date.
     */
    private void set61_3Field(Map<String, String> data, IsoMessage isoMessage) {
        List<IsoField> list = new ArrayList<>();
        list.add(new IsoField(6, ENCODING_TYPE_BCD, data.get("F61_1_BATCH_NO")));
        list.add(new IsoField(6, ENCODING_TYPE_BCD, data.get("F61_2_SERIAL_NO")));
        list.add(new IsoField(4, ENCODING_TYPE_BCD, data.get("F61_3_TRADE_DATE")));

        isoMessage.set(61, new IsoField(FORMAT_TYPE_LLLVAR, list));
    }

    /**
     * Two-part variant with the same first two subfields and no trade date.
     */
    private void set61_2Field(Map<String, String> data, IsoMessage isoMessage) {
        List<IsoField> list = new ArrayList<>();
        list.add(new IsoField(6, ENCODING_TYPE_BCD, data.get("F61_1_BATCH_NO")));
        list.add(new IsoField(6, ENCODING_TYPE_BCD, data.get("F61_2_SERIAL_NO")));

        isoMessage.set(61, new IsoField(FORMAT_TYPE_LLLVAR, list));
    }

    /**
     * The null and empty checks run before length() so a missing key does not throw.
     */
    private void set38Field(Map<String, String> data, IsoMessage isoMessage) {
        if (data.get("F38_AUTH_CODE") != null && !"".equals(data.get("F38_AUTH_CODE")) &&
                data.get("F38_AUTH_CODE").length() == 6) {
            isoMessage.set(38, new IsoField(6, ENCODING_TYPE_ASCII, data.get("F38_AUTH_CODE")));
        }
    }

    /**
     * Field 63 holds a single 3-character ASCII subfield "000" inside an LLLVAR wrapper.
     */
    private void set63Fields(IsoMessage isoMessage) {
        List<IsoField> list = new ArrayList<IsoField>();
        list.add(new IsoField(3, ENCODING_TYPE_ASCII, "000"));
        isoMessage.set(63, new IsoField(FORMAT_TYPE_LLLVAR, list));
    }

}
