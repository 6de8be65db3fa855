/*
 * Builds ISO 8583-style follow-up messages from an original transaction message: one cancel
 * message assembled field by field, and a family of 0400 messages that keep the original's
 * template and clear a set of fields. Each builder creates its result from message.getTemplate()
 * through a new IsoMessageFactory and then sets or clears fields. It then packs the message with
 * field 64 empty, runs the bytes through the shared MacCalculator and stores the hex-encoded MAC
 * back in field 64. The MAC step must stay last, because any field changed after it would no
 * longer match the value in field 64.
 */
package com.brarenor.pos.sdk.util;

import android.text.TextUtils;

import com.brarenor.core.MacCalculator;
import com.brarenor.core.SerialNumGenerator;
import com.brarenor.core.iso.IsoException;
import com.brarenor.core.iso.EncodingType;
import com.brarenor.core.iso.FormatType;
import com.brarenor.core.iso.IsoField;
import com.brarenor.core.iso.IsoMessage;
import com.brarenor.core.iso.IsoMessageFactory;
import com.brarenor.core.util.HexUtil;
import com.brarenor.pos.sdk.constant.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * This is transform util(eg:transform to cancel).
 */
public class RequestTransformUtils {
    /**
     * macCalculator supplies calcMac, while serialNumGenerator supplies the serial and batch
     * numbers.
     */
    private MacCalculator macCalculator;
    private SerialNumGenerator serialNumGenerator;

    /**
     * Private and empty, so outside code can only create instances through the two-argument
     * constructor below.
     */
    @SuppressWarnings("unused")
    private RequestTransformUtils() {

    }

    /**
     * generator becomes the MAC calculator and channel the serial-number source. Every builder
     * calls calcMac on the first, and makeToCancelQR also draws serial and batch numbers from the
     * second, so both must be set before any builder runs.
     */
    public RequestTransformUtils(MacCalculator generator, SerialNumGenerator channel) {
        this.macCalculator = generator;
        this.serialNumGenerator = channel;
    }

    /**
     * Composes a new message rather than editing the original. Fields 4, 22 and 11 come from the
     * original, fields 3, 23, 25 and 49 get fixed values, fields 41 and 42 come from Config, and
     * fields 60 and 61 are built from subfields. The reads of fields 4 and 22 sit outside any try
     * block, so a failure there ends the method with an exception. Only the read of the original
     * field 60 is tolerated.
     */
    public IsoMessage makeToCancelQR(IsoMessage message) throws IsoException {
        IsoMessageFactory isoMessageFactory = new IsoMessageFactory();
        IsoMessage result = isoMessageFactory.createMessage(message.getTemplate());
        // 设置消息中处理码
        result.setField(3, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, "220000"));
        // The value of field 4 is passed through unchanged but is rewrapped as a 12-long BCD
        // field.
        result.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, message.getField(4).getValue()));
        // 设置消息中系统流水号
        result.setField(11, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getSerialNum()));

        // 设置消息中原交易服务点输入方式码
        result.setField(22, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, message.getField(22).getValue()));
        // 设置消息中原交易磁卡序列号
        result.setField(23, new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "016"));
        // 设置消息中原交易服务点条件码
        result.setField(25, new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "30"));
        // 设置消息中原交易终端号
        result.setField(41, new IsoField(8, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.TERMINAL_ID));
        // 设置消息中原交易商户号
        result.setField(42, new IsoField(15, EncodingType.ENCODING_TYPE_ASCII, Config.IsoMsg.MERCHANT_ID));
        // 设置消息中币种
        result.setField(49, new IsoField(3, EncodingType.ENCODING_TYPE_ASCII, "156"));
        // Field 60 joins five BCD subfields: "00", the 6-digit batch number, "003", "0" and "0".
        // With batch "000123" the content is "0000012300300", 13 digits in all, carried as LLLVAR.
        List<IsoField> fields60 = new ArrayList<>();
        fields60.add(new IsoField(2, EncodingType.ENCODING_TYPE_BCD, "00"));
        fields60.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, this.serialNumGenerator.getBatchNum()));
        fields60.add(new IsoField(3, EncodingType.ENCODING_TYPE_BCD, "003"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        fields60.add(new IsoField(1, EncodingType.ENCODING_TYPE_BCD, "0"));
        result.setField(60, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields60));

        List<IsoField> fields61 = new ArrayList<>();
        // The default stays when the original field 60 is empty, shorter than 8 characters, or
        // cannot be read.
        String transDate = "000000";
        try {
            String ori = message.getField(60).getValue();
            // Takes characters 2 to 7 of the original field 60. For a field laid out like the one
            // built above, e.g. "0000012300300", this yields "000123", the batch part. A
            // 7-character value such as "0000012" fails the length test and keeps "000000".
            if (!TextUtils.isEmpty(ori) && ori.length() >= 8) {
                transDate = ori.substring(2, 8);
            }
        } catch (Exception e) {
            // Any exception while reading field 60 is only printed, so the message is still built
            // with the default value.
            e.printStackTrace();
        }
        // Field 61 is the six characters taken from the original field 60 followed by the original
        // field 11 value, together wrapped as one LLLVAR field.
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, transDate));        // 原交易批次号
        fields61.add(new IsoField(6, EncodingType.ENCODING_TYPE_BCD, message.getField(11).getValue()));        // 原交易流水号
        result.setField(61, new IsoField(FormatType.FORMAT_TYPE_LLLVAR, fields61));
        // 设置消息中预留
        result.setField(62, new IsoField(EncodingType.ENCODING_TYPE_ASCII,
                FormatType.FORMAT_TYPE_LLLVAR, "000000000000"));

        // 计算消息中的mac
        result.setField(64, null);
        // Field 64 was cleared just above, so the packed bytes fed to calcMac cover every field
        // except the MAC itself.
        byte[] macBytearrays = result.pack();
        macBytearrays = macCalculator.calcMac(macBytearrays);
        // The MAC bytes are rendered as a hex string and stored as an 8-long binary field 64. This
        // must happen after pack, or the MAC would be computed over itself.
        String mac = HexUtil.toHexString(macBytearrays, 0, macBytearrays.length);
        result.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
        return result;
    }

    /**
     * Sets message type 0400, puts "98" in field 39 and clears fields 26, 35, 37, 52, 53 and 57
     * before the MAC step. It differs from the builders below only in also clearing fields 37 and
     * 57.
     */
    public IsoMessage makeToCancel(IsoMessage message) throws IsoException {
        IsoMessageFactory isoMessageFactory = new IsoMessageFactory();
        IsoMessage result = isoMessageFactory.createMessage(message.getTemplate());
        // 设置消息类型0400
        result.setMsgType("0400");
        result.setField(26, null);
        result.setField(35, null);
        result.setField(37, null);
        result.setField(39, new IsoField(2, EncodingType.ENCODING_TYPE_ASCII, "98"));
        result.setField(52, null);
        result.setField(53, null);
        result.setField(57, null);
        result.setField(64, null);
        // Same MAC sequence as makeToCancelQR: pack with field 64 cleared, calcMac, then store the
        // hex result in field 64.
        byte[] macBytearrays = result.pack();
        macBytearrays = macCalculator.calcMac(macBytearrays);
        String mac = HexUtil.toHexString(macBytearrays, 0, macBytearrays.length);
        result.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
        return result;
    }

    /**
     * This and the nine methods after it share one body line for line: type 0400, field 39 set to
     * "98", fields 35, 26, 52 and 53 cleared, then the MAC step. For the same input they therefore
     * build the same message.
     */
    public IsoMessage makeToPACancelRevocation(IsoMessage message) throws IsoException {
        IsoMessageFactory isoMessageFactory = new IsoMessageFactory();
        IsoMessage isoMessage = isoMessageFactory.createMessage(message.getTemplate());
        isoMessage.setMsgType("0400");
        isoMessage.setField(39, new IsoField(2, EncodingType.ENCODING_TYPE_ASCII, "98"));
        isoMessage.setField(35, null);
        isoMessage.setField(26, null);
        isoMessage.setField(52, null);
        isoMessage.setField(53, null);
        // Clearing field 64 before pack keeps any earlier MAC value out of the bytes being MACed.
        isoMessage.setField(64, null);
        byte[] macBytearrays = isoMessage.pack();
        macBytearrays = macCalculator.calcMac(macBytearrays);
        String mac = HexUtil.toHexString(macBytearrays, 0, macBytearrays.length);
        isoMessage.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
        return isoMessage;
    }

    /**
     * Same body as makeToPACancelRevocation.
     */
    public IsoMessage makeToPACRevocation(IsoMessage message) throws IsoException {
        IsoMessageFactory isoMessageFactory = new IsoMessageFactory();
        IsoMessage isoMessage = isoMessageFactory.createMessage(message.getTemplate());
        isoMessage.setMsgType("0400");
        isoMessage.setField(39, new IsoField(2, EncodingType.ENCODING_TYPE_ASCII, "98"));
        isoMessage.setField(35, null);
        isoMessage.setField(26, null);
        isoMessage.setField(52, null);
        isoMessage.setField(53, null);
        isoMessage.setField(64, null);
        byte[] macBytearrays = isoMessage.pack();
        macBytearrays = macCalculator.calcMac(macBytearrays);
        String mac = HexUtil.toHexString(macBytearrays, 0, macBytearrays.length);
        isoMessage.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
        return isoMessage;
    }

    /**
     * Same body as makeToPACancelRevocation.
     */
    public IsoMessage makeToPACCRevocation(IsoMessage message) throws IsoException {
        IsoMessageFactory isoMessageFactory = new IsoMessageFactory();
        IsoMessage isoMessage = isoMessageFactory.createMessage(message.getTemplate());
        isoMessage.setMsgType("0400");
        isoMessage.setField(39, new IsoField(2, EncodingType.ENCODING_TYPE_ASCII, "98"));
        isoMessage.setField(35, null);
        isoMessage.setField(26, null);
        isoMessage.setField(52, null);
        isoMessage.setField(53, null);
        isoMessage.setField(64, null);
        byte[] macBytearrays = isoMessage.pack();
        macBytearrays = macCalculator.calcMac(macBytearrays);
        String mac = HexUtil.toHexString(macBytearrays, 0, macBytearrays.length);
        isoMessage.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
        return isoMessage;
    }

    /**
     * Same body as makeToPACancelRevocation.
     */
    public IsoMessage makeToBackRevocation(IsoMessage message) throws IsoException {
        IsoMessageFactory isoMessageFactory = new IsoMessageFactory();
        IsoMessage isoMessage = isoMessageFactory.createMessage(message.getTemplate());
        isoMessage.setMsgType("0400");
        isoMessage.setField(39, new IsoField(2, EncodingType.ENCODING_TYPE_ASCII, "98"));
        isoMessage.setField(35, null);
        isoMessage.setField(26, null);
        isoMessage.setField(52, null);
        isoMessage.setField(53, null);
        isoMessage.setField(64, null);
        byte[] macBytearrays = isoMessage.pack();
        macBytearrays = macCalculator.calcMac(macBytearrays);
        String mac = HexUtil.toHexString(macBytearrays, 0, macBytearrays.length);
        isoMessage.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
        return isoMessage;
    }

    /**
     * Same body as makeToPACancelRevocation, despite the cancel name. Unlike makeToCancel it
     * leaves fields 37 and 57 as the template gives them.
     */
    public IsoMessage makeToCancelIC(IsoMessage message) throws IsoException {
        IsoMessageFactory isoMessageFactory = new IsoMessageFactory();
        IsoMessage isoMessage = isoMessageFactory.createMessage(message.getTemplate());
        isoMessage.setMsgType("0400");
        isoMessage.setField(39, new IsoField(2, EncodingType.ENCODING_TYPE_ASCII, "98"));
        isoMessage.setField(35, null);
        isoMessage.setField(26, null);
        isoMessage.setField(52, null);
        isoMessage.setField(53, null);
        isoMessage.setField(64, null);
        byte[] macBytearrays = isoMessage.pack();
        macBytearrays = macCalculator.calcMac(macBytearrays);
        String mac = HexUtil.toHexString(macBytearrays, 0, macBytearrays.length);
        isoMessage.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
        return isoMessage;
    }

    /**
     * Same body as makeToPACancelRevocation.
     */
    public IsoMessage makeToPARevocationIC(IsoMessage message) throws IsoException {
        IsoMessageFactory isoMessageFactory = new IsoMessageFactory();
        IsoMessage isoMessage = isoMessageFactory.createMessage(message.getTemplate());
        isoMessage.setMsgType("0400");
        isoMessage.setField(39, new IsoField(2, EncodingType.ENCODING_TYPE_ASCII, "98"));
        isoMessage.setField(35, null);
        isoMessage.setField(26, null);
        isoMessage.setField(52, null);
        isoMessage.setField(53, null);
        isoMessage.setField(64, null);
        byte[] macBytearrays = isoMessage.pack();
        macBytearrays = macCalculator.calcMac(macBytearrays);
        String mac = HexUtil.toHexString(macBytearrays, 0, macBytearrays.length);
        isoMessage.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
        return isoMessage;
    }

    /**
     * Same body as makeToPACancelRevocation.
     */
    public IsoMessage makeToPACancelRevocationIC(IsoMessage message) throws IsoException {
        IsoMessageFactory isoMessageFactory = new IsoMessageFactory();
        IsoMessage isoMessage = isoMessageFactory.createMessage(message.getTemplate());
        isoMessage.setMsgType("0400");
        isoMessage.setField(39, new IsoField(2, EncodingType.ENCODING_TYPE_ASCII, "98"));
        isoMessage.setField(35, null);
        isoMessage.setField(26, null);
        isoMessage.setField(52, null);
        isoMessage.setField(53, null);
        isoMessage.setField(64, null);
        byte[] macBytearrays = isoMessage.pack();
        macBytearrays = macCalculator.calcMac(macBytearrays);
        String mac = HexUtil.toHexString(macBytearrays, 0, macBytearrays.length);
        isoMessage.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
        return isoMessage;
    }

    /**
     * Same body as makeToPACancelRevocation.
     */
    public IsoMessage makeToPACRevocationIC(IsoMessage message) throws IsoException {
        IsoMessageFactory isoMessageFactory = new IsoMessageFactory();
        IsoMessage isoMessage = isoMessageFactory.createMessage(message.getTemplate());
        isoMessage.setMsgType("0400");
        isoMessage.setField(39, new IsoField(2, EncodingType.ENCODING_TYPE_ASCII, "98"));
        isoMessage.setField(35, null);
        isoMessage.setField(26, null);
        isoMessage.setField(52, null);
        isoMessage.setField(53, null);
        isoMessage.setField(64, null);
        byte[] macBytearrays = isoMessage.pack();
        macBytearrays = macCalculator.calcMac(macBytearrays);
        String mac = HexUtil.toHexString(macBytearrays, 0, macBytearrays.length);
        isoMessage.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
        return isoMessage;
    }

    /**
     * Same body as makeToPACancelRevocation.
     */
    public IsoMessage makeToPACCRevocationIC(IsoMessage message) throws IsoException {
        IsoMessageFactory isoMessageFactory = new IsoMessageFactory();
        IsoMessage isoMessage = isoMessageFactory.createMessage(message.getTemplate());
        isoMessage.setMsgType("0400");
        isoMessage.setField(39, new IsoField(2, EncodingType.ENCODING_TYPE_ASCII, "98"));
        isoMessage.setField(35, null);
        isoMessage.setField(26, null);
        isoMessage.setField(52, null);
        isoMessage.setField(53, null);
        isoMessage.setField(64, null);
        byte[] macBytearrays = isoMessage.pack();
        macBytearrays = macCalculator.calcMac(macBytearrays);
        String mac = HexUtil.toHexString(macBytearrays, 0, macBytearrays.length);
        isoMessage.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
        return isoMessage;
    }

    /**
     * Same body as makeToPACancelRevocation. The field 64 assignment below must stay after the
     * pack and calcMac calls.
     */
    public IsoMessage makeToBackRevocationIC(IsoMessage message) throws IsoException {
        IsoMessageFactory isoMessageFactory = new IsoMessageFactory();
        IsoMessage isoMessage = isoMessageFactory.createMessage(message.getTemplate());
        isoMessage.setMsgType("0400");
        isoMessage.setField(39, new IsoField(2, EncodingType.ENCODING_TYPE_ASCII, "98"));
        isoMessage.setField(35, null);
        isoMessage.setField(26, null);
        isoMessage.setField(52, null);
        isoMessage.setField(53, null);
        isoMessage.setField(64, null);
        byte[] macBytearrays = isoMessage.pack();
        macBytearrays = macCalculator.calcMac(macBytearrays);
        String mac = HexUtil.toHexString(macBytearrays, 0, macBytearrays.length);
        isoMessage.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY, mac));
        return isoMessage;
    }
}
