/*
 * Builds ISO 8583-style request messages for a payment terminal and sends them through
 * RequestHelper, implementing TransactionApi. Each public method creates an IsoMessage with the
 * configured TPDU, header and a message type code. It fills numbered fields from the caller's args
 * map, from fixed constants, from the Config terminal and merchant ids, and from the serial and
 * batch numbers of serialNumGenerator. Most card and scan-code builders then pack the message,
 * compute a MAC over those bytes with macCalculator, put it in field 64, and pass the message with
 * a callback to requestServer. Methods without a callback block on
 * RequestHelper.requestServerSychronized and return its IsoResponse. The helpers setPin,
 * setField57ForUPLD and setFiled55 add the PIN, cardholder-name and tag-map fields that several
 * builders share.
 */
package com.brarenor.pos.sdk.manage;

import android.text.TextUtils;

import com.brarenor.core.IsoCallback;
import com.brarenor.core.MacCalculator;
import com.brarenor.core.MessageCalculator;
import com.brarenor.core.SerialNumGenerator;
import com.brarenor.core.TransactionApi;
import com.brarenor.core.iso.EncodingType;
import com.brarenor.core.iso.FormatType;
import com.brarenor.core.iso.IsoField;
import com.brarenor.core.iso.IsoMessage;
import com.brarenor.core.iso.IsoResponse;
import com.brarenor.core.iso.PosRequest;
import com.brarenor.core.util.HexUtil;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.CILSDK;
import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.util.ChangeToHexUtil;
import com.brarenor.pos.sdk.util.RequestTransformUtils;
import com.brarenor.pos.sdk.util.SupportFuncUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps its collaborators in protected fields and exposes protected setField57ForUPLD, so a
 * subclass can reuse the field builders and the same generator and MAC calculator when it adds
 * transactions.
 */
public class CILTransactionApi implements TransactionApi {

    /**
     * Built in both constructors from the same MAC calculator and serial generator that this class
     * uses directly, so both objects share one source of serial numbers and MACs.
     */
    protected RequestTransformUtils transformUtils;
    /**
     * Supplies field 11 through getSerialNum and the batch sub-field of field 60 through
     * getBatchNum. The values are read while each message is built, so they reflect the
     * generator's state at that moment.
     */
    protected SerialNumGenerator serialNumGenerator;
    /**
     * Computes the field 64 MAC for outgoing messages and the expected MAC in validateMac. Both
     * must use this one instance so that a locally computed MAC and a checked MAC come from the
     * same key.
     */
    protected MacCalculator macCalculator;
    private String msgEncryptFlag = null;
    /**
     * Set only by the three-argument constructor and read only in the encryption branch of
     * requestServer. With the two-argument constructor it stays null and that null is what
     * requestServer passes to RequestHelper.requestServerEncryption.
     */
    protected MessageCalculator messageCalculator;

    /**
     * Leaves messageCalculator null. Use this form only where the encryption branch of
     * requestServer is not taken.
     */
    public CILTransactionApi(SerialNumGenerator serialNumGenerator, MacCalculator macCalculator) {
        this.serialNumGenerator = serialNumGenerator;
        this.macCalculator = macCalculator;
        transformUtils = new RequestTransformUtils(macCalculator, serialNumGenerator);
    }

    /**
     * Same wiring as the two-argument constructor, plus the messageCalculator that requestServer
     * hands to RequestHelper when encryption is enabled in Config.
     */
    public CILTransactionApi(SerialNumGenerator serialNumGenerator, MacCalculator macCalculator, MessageCalculator messageCalculator) {
        this.serialNumGenerator = serialNumGenerator;
        this.macCalculator = macCalculator;
        this.messageCalculator = messageCalculator;
        transformUtils = new RequestTransformUtils(macCalculator, serialNumGenerator);
    }

    @Override
    public IsoResponse downloadRSA() {
        // A 0800 message with only terminal id, merchant id and field 60. It has no field 11
        // serial number and no MAC. downloadRSA, downloadTMK and startUseTMK differ only in the
        // last field 60 sub-field ("352", "350", "351"), and downloadTMK also adds field 62.
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0800");
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        // The batch number is read from the generator for each message rather than cached, so a
        // batch change made elsewhere shows up in the next request.
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "352"));
        // Field 60 is a composite LLLVAR field. The list order sets the order of its sub-fields: a
        // 2-digit code, the 6-digit batch number, then a 3-digit code.
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));
        // Blocks on the synchronous RequestHelper path and returns its response directly. No
        // callback is involved and no record is returned.
        return RequestHelper.requestServerSychronized(message);
    }

    @Override
    public IsoResponse downloadTMK(Map<String, String> args) {
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0800");
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "350"));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));
        // Field 62 is a binary LLLVAR field filled from a tag-to-value map rather than a single
        // string. Only the four tags below are copied from args. A tag absent from args still goes
        // into the map, with a null value.
        IsoField field = new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR);
        HashMap<String, String> fieldInfo = new HashMap<String, String>();
        fieldInfo.put("9F06", args.get("9F06"));
        fieldInfo.put("9F22", args.get("9F22"));
        fieldInfo.put("DF23", args.get("DF23"));
        fieldInfo.put("DF24", args.get("DF24"));
        field.setSubFields(fieldInfo);
        message.setField(62, field);
        // The message carries no field 64, so macCalculator is not consulted for this key request.
        return RequestHelper.requestServerSychronized(message);
    }

    @Override
    public IsoResponse startUseTMK() {
        // Identical to downloadRSA except for the "351" code in the third field 60 sub-field.
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0800");
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "351"));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));
        return RequestHelper.requestServerSychronized(message);
    }

    @Override
    public IsoResponse signIn(Map<String, String> args) {
        // Unlike the key-download requests, sign-in takes a fresh serial number in field 11 and
        // adds a field 63 sub-field of ASCII "003". The args parameter is not read, so callers can
        // pass any map.
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0800");
        message.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        List<IsoField> table63Branch = new ArrayList<IsoField>();
        table63Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "003"));
        // Field 63 is built as a composite from a one-element list, so its LLLVAR length covers
        // just the 3-character ASCII sub-field.
        message.setField(63, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table63Branch));

        return RequestHelper.requestServerSychronized(message);
    }

    public IsoResponse signOff(Map<String, String> args) {
        // Uses message type 0820 instead of 0800 and puts "002" in the third field 60 sub-field.
        // Like signIn it takes a serial number, but it adds no field 63. It carries no @Override,
        // so it is called on this class directly rather than through TransactionApi.
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0820");
        message.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getBatchNum()));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "002"));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        return RequestHelper.requestServerSychronized(message);
    }

    @Override
    public PosRequest sale(Map<String, String> args, IsoCallback callBack) {

        // The common sale fields come from buildSaleCommonRequest. Track 2 is added here so it is
        // set before the message is packed for the MAC.
        IsoMessage message = buildSaleCommonRequest(args);

        message.setField(35, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                args.get("F35_TRACK2")));

        // The message is packed before field 64 exists, so the MAC covers every field set so far.
        // Any field added after this line would be sent without MAC coverage, so field 64 must
        // stay the last field set.
        byte[] bb = message.pack();
        byte[] mac = macCalculator.calcMac(bb);
        String macStr = HexUtil.toHexString(mac, 0, mac.length);
        // The MAC bytes are turned into a hex string and stored as an 8-byte binary field. For an
        // 8-byte MAC the string has 16 hex characters.
        message.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, macStr));

        // The record object is created before the send, so the caller gets it back even though the
        // server reply reaches it only through callBack.
        PosRequest posRequest = getRecordMessage(message);

        requestServer(callBack, message);

        return posRequest;

    }

    /**
     * 对于消费进行记账
     */
    public PosRequest getRecordMessage(IsoMessage message) {
        // Pairs the signed message with a null second argument. sale, preAuth, preAuthComplete,
        // saleCancel, preAuthCompleteCancel and preAuthCancel return their result through this
        // method, so a subclass can change what those transactions record by overriding it.
        return new PosRequest(message, null);
    }

    /**
     * 对于扫码进行记账
     */
    public PosRequest getRecordMessageForScancode(IsoMessage message) {
        // Same body as getRecordMessage. It is kept separate so that sCanCodeOrder and
        // sCanCodeOrderRevoke can be recorded differently by overriding only this method.
        return new PosRequest(message, null);
    }

    @Override
    public PosRequest preAuth(Map<String, String> args, IsoCallback callBack) {
        // Type 0100 with processing code "030000" and field 25 "06". Field 60 starts with "10" and
        // ends with "003", "0", "0". Unlike sale it builds everything inline rather than through
        // buildSaleCommonRequest.
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0100");
        message.setField(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                args.get("F2_CARD_NUM")));
        message.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "030000"));
        message.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, args.get("F4_AMOUNT")));
        message.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        // Only the first four characters of F14_EXPIRATION_DATE are sent. A missing key throws
        // NullPointerException and a value shorter than 4 characters throws
        // StringIndexOutOfBoundsException, both before anything is sent. For example, "2712xx"
        // gives "2712".
        message.setField(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, args.get("F14_EXPIRATION_DATE")
                .substring(0, 4)));
        setPin(args, message);
        message.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
        message.setField(35, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                args.get("F35_TRACK2")));
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        message.setField(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "156"));

        // Adds field 57 only when args has a non-empty "C2". Otherwise the message has no field
        // 57.
        setField57ForUPLD(args, message);

        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "10"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        // The last two field 60 sub-fields are single BCD digits fixed at "0". The same five-part
        // layout recurs in most card and scan-code builders, with only the leading code changing.
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        byte[] bb = message.pack();
        byte[] mac = macCalculator.calcMac(bb);
        String macStr = HexUtil.toHexString(mac, 0, mac.length);
        message.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, macStr));

        PosRequest posRequest = getRecordMessage(message);
        requestServer(callBack, message);

        return posRequest;
    }

    /**
     * 设置PIN相关的22、26、52、53域
     * 
     * @param args
     * @param message
     */
    private void setPin(Map<String, String> args, IsoMessage message) {
        // The PIN is expected already encrypted and hex-encoded. It is placed as an 8-byte binary
        // field, so a 16-hex-character string fills it exactly.
        String pin = args.get("F52_PIN");
        // A null or empty F52_PIN counts as no PIN. Only field 22 is then set, to "022", and
        // fields 26, 52 and 53 are left out entirely.
        if (pin != null && !pin.isEmpty()) {
            message.setField(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "021"));
            message.setField(26, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
            message.setField(52, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, pin));
            // Field 53 takes a fixed 16-digit BCD constant whenever a PIN is present. It is not
            // derived from args.
            message.setField(53, new IsoField(16, EncodingType.ENCODING_TYPE_BCD, "2600000000000000"));
        } else {
            message.setField(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "022"));
        }

    }

    @Override
    public PosRequest preAuthComplete(Map<String, String> args, IsoCallback callBack) {
        // A 0200 message with processing code "000000" and field 25 "06". It carries the caller's
        // auth code in field 38 unconditionally, and field 60 starts with "20".
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        message.setField(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                args.get("F2_CARD_NUM")));
        message.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "000000"));
        message.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, args.get("F4_AMOUNT")));
        message.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setField(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, args.get("F14_EXPIRATION_DATE")
                .substring(0, 4)));
        setPin(args, message);
        message.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD,
                "06"));
        message.setField(35, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                args.get("F35_TRACK2")));
        // Set unconditionally. A null F38_AUTH_CODE is passed to IsoField as is, unlike
        // saleCancel, which skips field 38 when the value is empty.
        message.setField(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, args.get("F38_AUTH_CODE")));
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        message.setField(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "156"));

        setField57ForUPLD(args, message);

        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "20"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        List<IsoField> table61Branch = new ArrayList<IsoField>();
        // Field 61 takes its batch, serial and date from args, not from serialNumGenerator. The
        // keys F61_1_BATCH_NO, F61_2_SERIAL_NO and F61_3_TRADE_DATE must be supplied by the
        // caller.
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_1_BATCH_NO")));
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_2_SERIAL_NO")));
        table61Branch.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, args.get("F61_3_TRADE_DATE")));
        message.setField(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table61Branch));

        byte[] bb = message.pack();
        byte[] mac = macCalculator.calcMac(bb);
        String macStr = HexUtil.toHexString(mac, 0, mac.length);
        message.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, macStr));

        PosRequest posRequest = getRecordMessage(message);
        requestServer(callBack, message);

        return posRequest;
    }

    /**
     * Returns an unsigned 0200 message with processing code "000000" and field 25 "00". It has no
     * track 2 and no field 64, so the caller must add any remaining fields and then compute the
     * MAC last. Field 60 starts with "22".
     */
    private IsoMessage buildSaleCommonRequest(Map<String, String> args) {
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        message.setField(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                args.get("F2_CARD_NUM")));
        message.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "000000"));
        message.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, args.get("F4_AMOUNT")));
        message.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setField(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, args.get("F14_EXPIRATION_DATE")
                .substring(0, 4)));
        // setPin decides between the PIN and no-PIN forms of field 22, so the same builder serves
        // both entry paths.
        setPin(args, message);

        message.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        message.setField(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "156"));
        setField57ForUPLD(args, message);

        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "22"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        return message;
    }

    @Override
    public PosRequest saleCancel(Map<String, String> args, IsoCallback callBack) {

        // A 0200 message with processing code "200000" and field 25 "00". Field 37 comes from
        // F37_REF_ID, field 38 is optional, and field 60 starts with "23". Field 61 carries only
        // batch and serial, not a date.
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        message.setField(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                args.get("F2_CARD_NUM")));
        message.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "200000"));
        message.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, args.get("F4_AMOUNT")));
        message.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setField(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, args.get("F14_EXPIRATION_DATE")
                .substring(0, 4)));
        setPin(args, message);
        message.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD,
                "00"));
        message.setField(35, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                args.get("F35_TRACK2")));
        message.setField(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, args.get("F37_REF_ID")));
        // TextUtils.isEmpty treats null and "" alike, so field 38 is omitted in both cases rather
        // than sent empty.
        if (!TextUtils.isEmpty(args.get("F38_AUTH_CODE"))) {
            message.setField(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, args.get("F38_AUTH_CODE")));
        }
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        message.setField(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "156"));

        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "23"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        // Only two sub-fields here. preAuthComplete, refund and the other builders add a third
        // date sub-field.
        List<IsoField> table61Branch = new ArrayList<IsoField>();
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_1_BATCH_NO")));
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_2_SERIAL_NO")));
        message.setField(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table61Branch));

        byte[] bb = message.pack();
        byte[] mac = macCalculator.calcMac(bb);
        String macStr = HexUtil.toHexString(mac, 0, mac.length);
        message.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, macStr));

        PosRequest posRequest = getRecordMessage(message);
        requestServer(callBack, message);
        return posRequest;

    }

    @Override
    public IsoMessage refund(Map<String, String> args, IsoCallback callBack) {

        // Type 0220 with processing code "200000". Field 60 starts with "25", field 61 has three
        // sub-fields, and field 63 is a one-element ASCII "000" composite. It returns the signed
        // IsoMessage itself rather than a PosRequest, because getRecordMessage is not called.
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0220");
        message.setField(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                args.get("F2_CARD_NUM")));
        message.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        message.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, args.get("F4_AMOUNT")));
        message.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setField(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, args.get("F14_EXPIRATION_DATE")
                .substring(0, 4)));
        setPin(args, message);
        message.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        message.setField(35, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                args.get("F35_TRACK2")));
        message.setField(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, args.get("F37_REF_ID")));
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        message.setField(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "156"));
        setField57ForUPLD(args, message);

        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "25"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        List<IsoField> table61Branch = new ArrayList<IsoField>();
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_1_BATCH_NO")));
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_2_SERIAL_NO")));
        table61Branch.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, args.get("F61_3_TRADE_DATE")));
        message.setField(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table61Branch));

        List<IsoField> table63Branch = new ArrayList<IsoField>();
        // Field 63 is added before packing, so it is covered by the field 64 MAC.
        table63Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "000"));
        message.setField(63, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table63Branch));

        byte[] bb = message.pack();
        byte[] mac = macCalculator.calcMac(bb);
        String macStr = HexUtil.toHexString(mac, 0, mac.length);
        message.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, macStr));

        requestServer(callBack, message);
        return message;
    }

    @Override
    public PosRequest preAuthCompleteCancel(Map<String, String> args, IsoCallback callBack) {

        // A 0200 message with processing code "200000" and field 25 "06". Field 60 starts with
        // "21". Field 37 is read from F37_RET_REF_NUM, not the F37_REF_ID key used by saleCancel
        // and refund, so callers must fill the key this method expects.
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        message.setField(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                args.get("F2_CARD_NUM")));
        message.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "200000"));
        message.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, args.get("F4_AMOUNT")));
        message.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setField(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, args.get("F14_EXPIRATION_DATE")
                .substring(0, 4)));
        setPin(args, message);
        message.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD,
                "06"));
        message.setField(35, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                args.get("F35_TRACK2")));
        message.setField(37, new IsoField(12, // length=12
                EncodingType.ENCODING_TYPE_ASCII, args.get("F37_RET_REF_NUM")));

        // Sent unconditionally, so the caller must supply F38_AUTH_CODE here.
        message.setField(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, args.get("F38_AUTH_CODE")));

        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        message.setField(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "156"));
        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD,
                "21"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        List<IsoField> table61Branch = new ArrayList<IsoField>();
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_1_BATCH_NO")));
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_2_SERIAL_NO")));
        table61Branch.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, args.get("F61_3_TRADE_DATE")));
        message.setField(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table61Branch));

        byte[] bb = message.pack();
        byte[] mac = macCalculator.calcMac(bb);
        String macStr = HexUtil.toHexString(mac, 0, mac.length);
        message.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, macStr));

        PosRequest posRequest = getRecordMessage(message);
        requestServer(callBack, message);

        return posRequest;

    }

    @Override
    public PosRequest preAuthCancel(Map<String, String> args, IsoCallback callBack) {
        // Shares type 0100 with preAuth but uses processing code "200000" and leads field 60 with
        // "11". It carries the auth code in field 38 and has no field 37 and no field 57.
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0100");
        message.setField(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                args.get("F2_CARD_NUM")));
        message.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "200000"));
        message.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, args.get("F4_AMOUNT")));
        message.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setField(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, args.get("F14_EXPIRATION_DATE")
                .substring(0, 4)));
        setPin(args, message);
        message.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD,
                "06"));
        message.setField(35, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                args.get("F35_TRACK2")));
        message.setField(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, args.get("F38_AUTH_CODE")));
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        message.setField(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "156"));
        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "11"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));
        List<IsoField> table61Branch = new ArrayList<IsoField>();
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_1_BATCH_NO")));
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_2_SERIAL_NO")));
        table61Branch.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, args.get("F61_3_TRADE_DATE")));
        message.setField(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table61Branch));
        byte[] bb = message.pack();
        byte[] mac = macCalculator.calcMac(bb);
        String macStr = HexUtil.toHexString(mac, 0, mac.length);
        message.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, macStr));

        PosRequest posRequest = getRecordMessage(message);
        requestServer(callBack, message);

        return posRequest;
    }

    @Override
    public IsoMessage mDCCTransferEDC(Map<String, String> args, IsoCallback callBack) {
        // A 0220 message with processing code "960000" and an extra amount in field 6 from
        // F6_CUT_AMOUNT. The currency codes in fields 49 and 51 come from args instead of the
        // fixed "156" used elsewhere. Field 60 starts with "00".
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0220");
        message.setField(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                args.get("F2_CARD_NUM")));
        message.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "960000"));
        message.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, args.get("F4_AMOUNT")));
        message.setField(6, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, args.get("F6_CUT_AMOUNT")));
        message.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        // Unlike setPin, field 22 is "012" in both branches. A PIN only adds fields 26, 52 and 53,
        // and the 53 constant matches setPin's.
        if (args.get("F52_PIN") != null && !args.get("F52_PIN").isEmpty()) {
            message.setField(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "012"));
            message.setField(26, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "06"));
            message.setField(52, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, args.get("F52_PIN")));
            message.setField(53, new IsoField(16, EncodingType.ENCODING_TYPE_BCD, "2600000000000000"));
        } else {
            message.setField(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "012"));
        }
        message.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        // Reads F37_RET_REF_NUM, as preAuthCompleteCancel and tips do.
        message.setField(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, args.get("F37_RET_REF_NUM")));
        if (!TextUtils.isEmpty(args.get("F38_AUTH_CODE"))) {
            message.setField(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, args.get("F38_AUTH_CODE")));
        }
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        // Fields 49 and 51 are 3-character ASCII values taken straight from args. Nothing checks
        // their length before IsoField receives them.
        message.setField(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, args.get("F49_TRANSACTION_CURRENCY_CODE")));
        message.setField(51, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, args.get("F51_CARDHOLDER_CURRENCY_CODE")));

        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        List<IsoField> table61Branch = new ArrayList<IsoField>();
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_1_BATCH_NO")));
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_2_SERIAL_NO")));
        table61Branch.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, args.get("F61_3_TRADE_DATE")));
        message.setField(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table61Branch));

        byte[] bb = message.pack();
        byte[] mac = macCalculator.calcMac(bb);
        String macStr = HexUtil.toHexString(mac, 0, mac.length);
        message.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, macStr));
        requestServer(callBack, message);
        return message;

    }

    public void mBatchClear(Map<String, String> args, IsoCallback callBack) {
        // Type 0500. Field 14 gets the whole F14_EXPIRATION_DATE value as 6 BCD digits, with no
        // substring, so a null key does not throw here as it does in the card builders. The third
        // field 60 sub-field is "201", and field 63 holds a 6-character operator code. No MAC is
        // added and nothing is returned, so the outcome reaches the caller only through callBack.
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0500");
        message.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setField(14, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F14_EXPIRATION_DATE")));
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        // Field 48 is a BCD LLLVAR field, so its length is set by the F48_ADDIO_DATA string itself
        // rather than by a fixed size.
        message.setField(48, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLLVAR,
                args.get("F48_ADDIO_DATA")));
        message.setField(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "156"));
        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "201"));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        List<IsoField> table63Branch = new ArrayList<IsoField>();
        table63Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, args.get("F63_1_OPER_CODE")));
        message.setField(63, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table63Branch));

        requestServer(callBack, message);
    }

    /**
     * 扫码订单支付，终端记账
     */
    @Override
    public PosRequest sCanCodeOrder(Map<String, String> args, IsoCallback callBack) {
        // Scan-code orders carry no card number, expiry, track or PIN fields. Fields 22, 23 and 25
        // come from args instead of fixed values or setPin, and field 57 is added when C2 is
        // present.
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        message.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "000000"));
        message.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, args.get("F4_AMOUNT")));
        message.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setField(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, args.get("F22_POS_INPUT_STYLE")));
        message.setField(23, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, args.get("F23_CARD_SERIAL")));
        message.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, args.get("F25_POS_COND_CODE")));
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        message.setField(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "156"));
        setField57ForUPLD(args, message);

        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));

        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        // Unlike uPLoadPosStatus, field 62 here is one ASCII LLLVAR value taken whole from
        // F62_TERMINAL_STATUS, so its length follows that string.
        message.setField(62, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR, args
                .get("F62_TERMINAL_STATUS")));
        byte[] bb = message.pack();
        byte[] mac = macCalculator.calcMac(bb);
        String macStr = HexUtil.toHexString(mac, 0, mac.length);
        message.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, macStr));

        // Recorded through getRecordMessageForScancode rather than getRecordMessage.
        PosRequest posRequest = getRecordMessageForScancode(message);
        requestServer(callBack, message);

        return posRequest;
    }

    /**
     * 扫码订单支付撤销，终端不记账
     */
    @Override
    public IsoMessage sCanCodeOrderCancel(Map<String, String> args, IsoCallback callBack) {

        // Processing code "220000" with field 25 fixed at "30". The amount is read from
        // F4_TRADE_MONEY, not F4_AMOUNT. It is not recorded and returns the signed IsoMessage
        // itself.
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        message.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "220000"));
        message.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, args.get("F4_TRADE_MONEY")));
        message.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setField(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, args.get("F22_POS_INPUT_STYLE")));
        message.setField(23, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, args.get("F23_CARD_SERIAL")));
        message.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "30"));
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        message.setField(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "156"));

        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));

        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        List<IsoField> table61Branch = new ArrayList<IsoField>();
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_1_BATCH_NO")));
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_2_SERIAL_NO")));
        message.setField(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table61Branch));

        message.setField(62, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR, args
                .get("F62_TERMINAL_STATUS")));
        byte[] bb = message.pack();
        byte[] mac = macCalculator.calcMac(bb);
        String macStr = HexUtil.toHexString(mac, 0, mac.length);
        message.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, macStr));
        requestServer(callBack, message);
        return message;
    }

    /**
     * 扫码订单支付撤销，终端记账
     */
    @Override
    public PosRequest sCanCodeOrderRevoke(Map<String, String> args, IsoCallback callBack) {
        // Built like sCanCodeOrderCancel except for processing code "200000". The result is also
        // recorded through getRecordMessageForScancode and returned as a PosRequest.
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        message.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "200000"));
        message.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, args.get("F4_TRADE_MONEY")));
        message.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setField(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, args.get("F22_POS_INPUT_STYLE")));
        message.setField(23, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, args.get("F23_CARD_SERIAL")));
        message.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "30"));
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        message.setField(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "156"));

        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));

        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        List<IsoField> table61Branch = new ArrayList<IsoField>();
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_1_BATCH_NO")));
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_2_SERIAL_NO")));
        message.setField(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table61Branch));

        message.setField(62, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR, args
                .get("F62_TERMINAL_STATUS")));

        byte[] bb = message.pack();
        byte[] mac = macCalculator.calcMac(bb);
        String macStr = HexUtil.toHexString(mac, 0, mac.length);
        message.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, macStr));

        PosRequest posRequest = getRecordMessageForScancode(message);
        requestServer(callBack, message);

        return posRequest;
    }

    /**
     * 查询扫码订单支付的状态
     */
    @Override
    public void sOrderQuery(Map<String, String> args, IsoCallback callBack) {
        // Processing code "310000" with no amount field. The result arrives only through callBack,
        // because the method returns nothing.
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        message.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "310000"));
        message.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setField(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, args.get("F22_POS_INPUT_STYLE")));
        message.setField(23, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, args.get("F23_CARD_SERIAL")));
        message.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, args.get("F25_POS_COND_CODE")));
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        message.setField(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "156"));

        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));

        // Field 60 has only the code and batch sub-fields here, two instead of the five used by
        // the order builders.
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        List<IsoField> table61Branch = new ArrayList<IsoField>();
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_1_BATCH_NO")));
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_2_SERIAL_NO")));
        message.setField(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table61Branch));

        byte[] bb = message.pack();
        byte[] mac = macCalculator.calcMac(bb);
        String macStr = HexUtil.toHexString(mac, 0, mac.length);
        message.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, macStr));

        requestServer(callBack, message);
    }

    @Override
    public IsoResponse uPLoadPosStatus(Map<String, String> args) {
        // A 0820 status upload with no serial number and no MAC. The third field 60 sub-field
        // comes from F60_3_NETWORK_MANAGE_CODE instead of a constant.
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0820");
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getBatchNum()));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, args.get("F60_3_NETWORK_MANAGE_CODE")));

        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        List<IsoField> table62Branch = new ArrayList<IsoField>();
        // Field 62 is wrapped as a composite with one 3-character ASCII sub-field, so the value is
        // sent at a fixed length. The scan-code builders instead pass F62_TERMINAL_STATUS as a
        // variable-length value.
        table62Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, args.get("F62_TERMINAL_STATUS")));

        message.setField(62, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table62Branch));

        return RequestHelper.requestServerSychronized(message);
    }

    @Override
    public IsoResponse mIcCardDownloaderOver(Map<String, String> args) {
        // A 0800 request like downloadRSA, but the third field 60 sub-field comes from args, so
        // the caller chooses the code.
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0800");
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));

        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getBatchNum()));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, args.get("F60_3_NETWORK_MANAGE_CODE")));

        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        return RequestHelper.requestServerSychronized(message);

    }

    @Override
    public IsoResponse mSendPosParamterParameter(Map<String, String> args) {
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0800");
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, args.get("F60_3_NETWORK_MANAGE_CODE")));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        // Field 62 is a binary tag map holding only the 9F06 entry. mSendPosPublicKeyParameter
        // adds 9F22 as well.
        IsoField field62 = new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR);
        HashMap<String, String> table62Branch = new HashMap<String, String>();
        table62Branch.put("9F06", args.get("9F06"));
        field62.setSubFields(table62Branch);
        message.setField(62, field62);
        return RequestHelper.requestServerSychronized(message);
    }

    @Override
    public IsoResponse mSendPosPublicKeyParameter(Map<String, String> args) {
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0800");
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, args.get("F60_3_NETWORK_MANAGE_CODE")));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));
        IsoField field62 = new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR);

        // Both tags are copied from args. A missing key still produces an entry, with a null
        // value.
        HashMap<String, String> table62Branch = new HashMap<String, String>();
        table62Branch.put("9F22", args.get("9F22"));
        table62Branch.put("9F06", args.get("9F06"));

        field62.setSubFields(table62Branch);
        message.setField(62, field62);
        return RequestHelper.requestServerSychronized(message);
    }

    public boolean validateMac(byte[] data, String recvMac) {
        // Recomputes the MAC over the given bytes and compares hex strings with String.equals, so
        // the check is case-sensitive. For example, "0a1b..." will not match "0A1B..." if HexUtil
        // produces uppercase. A null recvMac throws NullPointerException rather than returning
        // false.
        byte[] mac = macCalculator.calcMac(data);
        String macStr = HexUtil.toHexString(mac, 0, mac.length);
        if (recvMac.equals(macStr)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 扫码订单退货，终端不记账
     */
    @Override
    public IsoMessage sCanCodeOrderRefund(Map<String, String> args, IsoCallback callBack) {

        // Type 0220 with processing code "200000" and field 25 "30". It includes field 57 and a
        // three-part field 61, sends the message unrecorded, and returns it.
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0220");
        message.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "200000"));
        message.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, args.get("F4_TRADE_MONEY")));
        message.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setField(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, args.get("F22_POS_INPUT_STYLE")));
        message.setField(23, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, args.get("F23_CARD_SERIAL")));
        message.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "30"));
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        message.setField(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "156"));
        setField57ForUPLD(args, message);

        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));

        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        List<IsoField> table61Branch = new ArrayList<IsoField>();
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_1_BATCH_NO")));
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_2_SERIAL_NO")));
        table61Branch.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, args.get("F61_3_TRADE_DATE")));

        message.setField(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table61Branch));

        message.setField(62, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR, args
                .get("F62_TERMINAL_STATUS")));
        byte[] bb = message.pack();
        byte[] mac = macCalculator.calcMac(bb);
        String macStr = HexUtil.toHexString(mac, 0, mac.length);
        message.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, macStr));

        requestServer(callBack, message);
        return message;
    }

    /**
     * 余额查询，8583.03域为310000
     * 
     * @param args
     * @param callBack
     * @return
     */
    @Override
    public IsoMessage checkBalance(Map<String, String> args, IsoCallback callBack) {
        // Processing code "310000" with no field 4 amount. setPin still decides field 22 and the
        // PIN fields, and field 60 starts with "01".
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        message.setField(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                args.get("F2_CARD_NUM")));
        message.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "310000"));
        message.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setField(14, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, args.get("F14_EXPIRATION_DATE")
                .substring(0, 4)));
        setPin(args, message);
        message.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        message.setField(35, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                args.get("F35_TRACK2")));
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        message.setField(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "156"));

        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "01"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        byte[] bb = message.pack();
        byte[] mac = macCalculator.calcMac(bb);
        String macStr = HexUtil.toHexString(mac, 0, mac.length);
        message.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, macStr));

        requestServer(callBack, message);
        return message;
    }

    /**
     * 电子签名上送
     * 
     * @param args
     * @param callBack
     * @return
     */
    @Override
    public IsoMessage elecSignUpper(Map<String, String> args, IsoCallback callBack) {
        // Type 0820. Field 11 and the field 60 batch come from args (F11_SERIAL_NUM,
        // F60_1_BATCH_NO), not from serialNumGenerator. Field 55 is filled by setFiled55, and
        // field 60 starts with "07".
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0820");
        message.setField(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                args.get("F2_CARD_NUM")));
        message.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, args.get("F4_TRADE_MONEY")));
        message.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F11_SERIAL_NUM")));
        message.setField(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, args.get("F37_REF_ID")));
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        setFiled55(args, message);
        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "07"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F60_1_BATCH_NO")));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, args.get("F60_3_NETWORK_MANAGE_CODE")));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        // Here field 62 is binary LLLVAR, so F62_TERMINAL_STATUS is treated as hex data, whereas
        // the scan-code builders send that key as ASCII.
        message.setField(62, new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR, args
                .get("F62_TERMINAL_STATUS")));
        byte[] bb = message.pack();
        byte[] mac = macCalculator.calcMac(bb);
        String macStr = HexUtil.toHexString(mac, 0, mac.length);
        message.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, macStr));

        // Calls RequestHelper.requestServer directly instead of this class's requestServer, so the
        // Config encryption flag is not consulted for this message.
        RequestHelper.requestServer(message, callBack);
        return message;
    }

    /**
     * 对于：55域的设置
     */
    private void setFiled55(Map<String, String> args, IsoMessage message) {

        // Tag-to-hex map that becomes field 55. Each value is converted to hex before it is
        // stored, so the map only ever holds hex strings.
        HashMap<String, String> table55Branch = new HashMap<String, String>();
        // The merchant name comes from the SDK's system parameters, not from args. When those are
        // null or the name is empty, tag FF00 is left out.
        CILResponse.Info info = CILSDK.getSystemParams();
        if (info != null && !TextUtils.isEmpty(info.getMerName())) {
            // The merchant name is converted from GBK text, so Chinese characters take two bytes
            // each in the hex.
            String merchantHex = ChangeToHexUtil.gbkChangToHex(info.getMerName());
            table55Branch.put("FF00", merchantHex);
        }

        if (!TextUtils.isEmpty(args.get("FF01"))) {
            String countryHex = ChangeToHexUtil.gbkChangToHex(args.get("FF01"));
            table55Branch.put("FF01", countryHex);
        }
        // FF02 is added on every call with the BCD form of "01", whatever args contains.
        String merType = ChangeToHexUtil.bcdChangToHex("01");
        table55Branch.put("FF02", merType);
        if (!TextUtils.isEmpty(args.get("FF03"))) {
            // FF03, FF04, FF07, FF0A and FF40 are converted as ASCII text, while FF06 goes through
            // the BCD converter. A maintainer adding a tag must pick the converter that matches
            // how that tag's value is written.
            String merTimeHex = ChangeToHexUtil.asciiChangeToHex(args.get("FF03"));

            table55Branch.put("FF03", merTimeHex);
        }

        if (!TextUtils.isEmpty(args.get("FF04"))) {
            String merDateHex = ChangeToHexUtil.asciiChangeToHex(args.get("FF04"));
            table55Branch.put("FF04", merDateHex);
        }
        if (!TextUtils.isEmpty(args.get("FF06"))) {
            String transAmt = ChangeToHexUtil.bcdChangToHex(args.get("FF06"));
            table55Branch.put("FF06", transAmt);
        }

        if (!TextUtils.isEmpty(args.get("FF07"))) {
            String transCurrency = ChangeToHexUtil.asciiChangeToHex(args.get("FF07"));
            table55Branch.put("FF07", transCurrency);
        }

        if (!TextUtils.isEmpty(args.get("FF0A"))) {
            String field51Code = ChangeToHexUtil.asciiChangeToHex(args.get("FF0A"));
            table55Branch.put("FF0A", field51Code);
        }
        if (!TextUtils.isEmpty(args.get("FF40"))) {
            String txnCond = ChangeToHexUtil.asciiChangeToHex(args.get("FF40"));
            table55Branch.put("FF40", txnCond);
        }

        // Field 55 is an LLLVAR field built only from the tag map, and it is set even when only
        // FF02 is present.
        IsoField field55 = new IsoField(FormatType.FORMAT_TYPE_LLLVAR);
        field55.setSubFields(table55Branch);
        message.setField(55, field55);

    }

    /**
     * 对于57域的设置
     */
    protected void setField57ForUPLD(Map<String, String> args, IsoMessage message) {
        // Field 57 is added only when C2 has text. Its value is built directly as a hex string
        // instead of from sub-fields, so this method computes the byte length itself.
        if (!TextUtils.isEmpty(args.get("C2"))) {
            IsoField field57 = new IsoField(FormatType.FORMAT_TYPE_LLLVAR);
            StringBuffer field57Value = new StringBuffer();
            // 拟定：UPLDC2
            String UPLDStr = ChangeToHexUtil.asciiChangeToHex("UPLDC2");
            field57Value.append(UPLDStr);
            String holdNameHex = ChangeToHexUtil.gbkChangToHex(args.get("C2"));
            StringBuffer lengthStrBuffer = new StringBuffer();
            // The code treats each two hex characters as one byte, so this is the name's byte
            // count. For example, a name giving 8 hex characters yields 4.
            lengthStrBuffer.append(holdNameHex.length() / 2);
            // Left-pads the decimal byte count to three digits: 4 becomes "004" and 45 becomes
            // "045". Counts from 100 to 999 already have three digits, and a count of 1000 or more
            // stays four digits, which would break the fixed three-character layout.
            switch (lengthStrBuffer.length()) {
            // 长度位补位00
                case 1:
                    lengthStrBuffer.insert(0, "00");
                    break;
                // 长度位补位0
                case 2:
                    lengthStrBuffer.insert(0, "0");
                    break;

                default:
                    break;
            }

            // The padded count is sent as ASCII digits, so "004" becomes the hex of three ASCII
            // characters rather than a binary length.
            String lengthHex = ChangeToHexUtil.asciiChangeToHex(lengthStrBuffer.toString());
            field57Value.append(lengthHex);
            field57Value.append(holdNameHex);

            // The field length is in bytes, half of the hex string length, and covers prefix,
            // length digits and name together.
            field57.setLength(field57Value.length() / 2);
            field57.setValue(field57Value.toString());
            message.setField(57, field57);
        }

    }

    @Override
    public IsoResponse elecSignUpper(Map<String, String> args) {
        // Synchronous twin of the callback elecSignUpper, with the same fields, MAC and
        // caller-supplied serial and batch. It sends through requestServerSynchronized and returns
        // the IsoResponse, so it too skips the encryption check in requestServer.
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0820");
        message.setField(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                args.get("F2_CARD_NUM")));
        message.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, args.get("F4_TRADE_MONEY")));
        message.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F11_SERIAL_NUM")));
        message.setField(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, args.get("F37_REF_ID")));
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        setFiled55(args, message);
        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "07"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F60_1_BATCH_NO")));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, args.get("F60_3_NETWORK_MANAGE_CODE")));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        message.setField(62, new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR, args
                .get("F62_TERMINAL_STATUS")));
        byte[] bb = message.pack();
        byte[] mac = macCalculator.calcMac(bb);
        String macStr = HexUtil.toHexString(mac, 0, mac.length);
        message.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, macStr));

        return requestServerSynchronized(message);
    }

    @Override
    public IsoResponse partOfElecSignUpper(Map<String, String> args) {
        // A 0820 request with field 60 leading with "08" and a fourth sub-field from
        // F60_4_TERMINAL_READ_ABILITY. Fields 15 and 37 are included only when their args are
        // non-empty. It sends no card number, amount or field 55.
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0820");
        message.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F11_SERIAL_NUM")));

        if (!TextUtils.isEmpty(args.get("F15_clear_data"))) {
            // The F15_clear_data value is sent as 6 BCD digits exactly as given, without the
            // substring trimming applied to field 14 elsewhere.
            message.setField(15, new IsoField(6,
                    EncodingType.ENCODING_TYPE_BCD, args.get("F15_clear_data")));
        }

        if (!TextUtils.isEmpty(args.get("F37_REF_ID"))) {
            message.setField(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, args.get("F37_REF_ID")));
        }
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "08"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F60_1_BATCH_NO")));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, args.get("F60_3_NETWORK_MANAGE_CODE")));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, args.get("F60_4_TERMINAL_READ_ABILITY")));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        message.setField(62, new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR, args
                .get("F62_TERMINAL_STATUS")));
        byte[] bb = message.pack();
        byte[] mac = macCalculator.calcMac(bb);
        String macStr = HexUtil.toHexString(mac, 0, mac.length);
        message.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, macStr));
        return requestServerSynchronized(message);
    }

    /**
     * 小费交易
     */
    @Override
    public IsoMessage tips(Map<String, String> args, IsoCallback callBack) {
        // Type 0220 with processing code "950000". Field 22 is fixed at "012" and setPin is not
        // called, so no PIN fields are sent. Field 60 starts with "95" and carries "000" as its
        // third sub-field.
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0220");
        message.setField(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                args.get("F2_CARD_NUM")));
        message.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "950000"));
        message.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, args.get("F4_AMOUNT")));
        message.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setField(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "012"));
        message.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        message.setField(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, args.get("F37_RET_REF_NUM")));
        message.setField(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, args.get("F38_AUTH_CODE")));

        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        message.setField(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "156"));
        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "95"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "000"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        List<IsoField> table61Branch = new ArrayList<IsoField>();
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_1_BATCH_NO")));
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_2_SERIAL_NO")));
        table61Branch.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, args.get("F61_3_TRADE_DATE")));
        message.setField(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table61Branch));

        byte[] bb = message.pack();
        byte[] mac = macCalculator.calcMac(bb);
        String macStr = HexUtil.toHexString(mac, 0, mac.length);
        message.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, macStr));

        requestServer(callBack, message);
        return message;
    }

    /**
     * 小费的撤销交易
     */
    @Override
    public IsoMessage tipsCancels(Map<String, String> args, IsoCallback callBack) {
        // Same fields as tips except type 0200 and processing code "200000", and likewise no PIN
        // handling. Field 60 keeps the "95" and "000" codes of tips.
        IsoMessage message = new IsoMessage(Config.IsoMsg.TPDU, Config.IsoMsg.ISO_HEADER, "0200");
        message.setField(2, new IsoField(EncodingType.ENCODING_TYPE_BCD, FormatType.FORMAT_TYPE_LLVAR,
                args.get("F2_CARD_NUM")));
        message.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                "200000"));
        message.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, args.get("F4_AMOUNT")));
        message.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, serialNumGenerator.getSerialNum()));
        message.setField(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "012"));
        message.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        message.setField(37, new IsoField(12, EncodingType.ENCODING_TYPE_ASCII, args.get("F37_RET_REF_NUM")));
        message.setField(38, new IsoField(6, EncodingType.ENCODING_TYPE_ASCII, args.get("F38_AUTH_CODE")));
        message.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        message.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        message.setField(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "156"));

        List<IsoField> table60Branch = new ArrayList<IsoField>();
        table60Branch.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "95"));
        table60Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD,
                serialNumGenerator.getBatchNum()));
        table60Branch.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "000"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        table60Branch.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        message.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table60Branch));

        List<IsoField> table61Branch = new ArrayList<IsoField>();
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_1_BATCH_NO")));
        table61Branch.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, args.get("F61_2_SERIAL_NO")));
        table61Branch.add(new IsoField(4, EncodingType.ENCODING_TYPE_BCD, args.get("F61_3_TRADE_DATE")));
        message.setField(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, table61Branch));

        byte[] bb = message.pack();
        byte[] mac = macCalculator.calcMac(bb);
        String macStr = HexUtil.toHexString(mac, 0, mac.length);
        message.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, macStr));

        requestServer(callBack, message);
        return message;
    }

    /**
     * The path is chosen on each call from the Config encryption flag. When it is set,
     * messageCalculator is passed to RequestHelper with the message, so the three-argument
     * constructor is needed for that path. Otherwise the plain asynchronous request is used.
     */
    public void requestServer(IsoCallback callBack, IsoMessage isoMessage) {
        if (SupportFuncUtils.isSupportEncrypt(Config.IsoMsg.MSG_ENCRYPTF_FLAG)) {
            RequestHelper.requestServerEncryption(isoMessage, messageCalculator, callBack);
        } else {
            RequestHelper.requestServer(isoMessage, callBack);
        }
    }

    /**
     * Thin wrapper over RequestHelper.requestServerSychronized. It does not check the encryption
     * flag that requestServer checks.
     */
    public IsoResponse requestServerSynchronized(IsoMessage isoMessage) {
        return RequestHelper.requestServerSychronized(isoMessage);
    }
}
