/*
 * Holds the parameters of one payment-terminal request in a mutable bean that can be passed
 * between Android components as a Parcelable. Callers fill it through setters, and the bean is
 * read back through getters or by unmarshalling. Only setOrderId checks its input: it rejects ids
 * longer than 64 bytes once GBK-encoded, and every other setter stores its value as given. A
 * Parcel carries no field names, so writeToParcel and the Parcel constructor must walk the same
 * fields, in the same order, with the same types. CREATOR is what ties that constructor to
 * Android's unmarshalling.
 */
package com.brarenor.pos.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarenor.pos.sdk.util.ChangeToHexUtil;

import java.util.Arrays;

/**
 * Request object. It carries the params of a request.
 */
public class CILRequest implements Parcelable {
    /**
     * transaction type bank_card
     */
    public static final int TXN_TYPE_BANK = 0;
    /**
     * transaction type qr_code
     */
    public static final int TXN_TYPE_QR   = 1;

    /**
     * 消费请求时必填 money must be in YUAN unit.
     */
    private String amount;
    /**
     * The time you send your request -- in 'yyyyMMddHHmmss' format
     */
    private String timestamp;
    /**
     * The merCode received from platform
     */
    private String merCode;
    /**
     * The termCode received from platform
     */
    private String termCode;
    /**
     * The snCode received from platform
     */
    private String snCode;
    /**
     * This token needs to be saved on each device.
     */
    private String deviceToken;
    /**
     * The name of your app.
     */
    private String apkName;
    /**
     * 订单查询与明细查询时有效
     */
    private int page;
    /**
     * 订单查询与明细查询时有效
     */
    private int size;
    /**
     * 终端结算接口时有效
     * 格式为 yyyyMMddHHmmss+原始文本（marCode+termCode）
     */
    private String termBatchId;

    /**
     * 消费查询时有效 bank card or qr code
     */
    private int txnType;
    /**
     * 消费查询时有效 ReferenceNumber
     */
    private String referenceNumber;
    /**
     * 消费查询时有效 OriginalTrade Date
     */
    private String originalTradeDate;

    /**
     * 扫码消费、支付宝预下单时有效 .
     *支付宝、微信、翼支付付款码
     */
    private String scanCodeId;
    /**
     * 撤销时有效 .
     */
    private String revAuthCode;


    /**
     * Reads serialNum, which is declared further down. A method body may refer to a field declared
     * later in the class, so this position does not matter to the compiler.
     */
    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    private String batchNum;
    /**
     * 用于 撤销、退货、终端结算接口 .
     */
    private String traceNum;
    private String cardNum;
    private String billingAmt;
    private String transCurr;
    private String billingCurr;
    private String transDatetime;
    /**
     * 二磁道数据 .
     * 磁条卡与存量的Emv卡消费时有效
     */
    byte[] secondTrack;
    String    field55; //IC卡55域数据，磁条卡无55域数据
    /**
     * ic卡
     */
    byte[] pinEmv;

    /*ic卡卡号*/
    String    cardNumber;
    /*有效日期*/
    String    cardExpirationDate;
    /*Emv卡需要传*/
    String    cardSequenceNumber;

    /**
     *消费撤销请求文件时有效
     */
    private String original;

    /**
     * 系统安装路径
     */
    private String jbgPath;
    /*附加回用数据*/
    private String additionalResData;
    private String localTransDate;
    private String localTransTime;
    private String reservedPrivate;
    private String transCurrCode;//交易货币种类
    /**
     * The field name is capitalized, which is why its setter below assigns it without a this
     * qualifier.
     */
    private String CardHolderCurrCode;//清算货币种类
    /**
     * In the parcel this sits between CardHolderCurrCode and period, whatever its declaration
     * position, so the marshalling order is set by the two parcel methods alone.
     */
    private String serialNum;

    private long period;
    private int limitTime;
    private String orderId;
    private String posInputStyle;

    public long getPeriod() {
        return period;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    public int getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(int limitTime) {
        this.limitTime = limitTime;
    }

    public String getPosInputStyle() {
        return posInputStyle;
    }

    public void setPosInputStyle(String posInputStyle) {
        this.posInputStyle = posInputStyle;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getMerCode() {
        return merCode;
    }

    public void setMerCode(String merCode) {
        this.merCode = merCode;
    }

    public String getTermCode() {
        return termCode;
    }

    public void setTermCode(String termCode) {
        this.termCode = termCode;
    }

    public String getSnCode() {
        return snCode;
    }

    public void setSnCode(String snCode) {
        this.snCode = snCode;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getTermBatchId() {
        return termBatchId;
    }

    public void setTermBatchId(String termBatchId) {
        this.termBatchId = termBatchId;
    }

    public int getTxnType() {
        return txnType;
    }

    /**
     * Any int is stored, not only TXN_TYPE_BANK or TXN_TYPE_QR. A request that never calls this
     * keeps the field default 0, which equals TXN_TYPE_BANK.
     */
    public void setTxnType(int txnType) {
        this.txnType = txnType;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getOriginalTradeDate() {
        return originalTradeDate;
    }

    public void setOriginalTradeDate(String originalTradeDate) {
        this.originalTradeDate = originalTradeDate;
    }

    public String getScanCodeId() {
        return scanCodeId;
    }

    public void setScanCodeId(String scanCodeId) {
        this.scanCodeId = scanCodeId;
    }

    public String getRevAuthCode() {
        return revAuthCode;
    }

    public void setRevAuthCode(String revAuthCode) {
        this.revAuthCode = revAuthCode;
    }

    public String getBatchNum() {
        return batchNum;
    }

    public void setBatchNum(String batchNum) {
        this.batchNum = batchNum;
    }

    public String getTraceNum() {
        return traceNum;
    }

    public void setTraceNum(String traceNum) {
        this.traceNum = traceNum;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getBillingAmt() {
        return billingAmt;
    }

    public void setBillingAmt(String billingAmt) {
        this.billingAmt = billingAmt;
    }

    public String getTransCurr() {
        return transCurr;
    }

    public void setTransCurr(String transCurr) {
        this.transCurr = transCurr;
    }

    public String getBillingCurr() {
        return billingCurr;
    }

    public void setBillingCurr(String billingCurr) {
        this.billingCurr = billingCurr;
    }

    public String getTransDatetime() {
        return transDatetime;
    }

    public void setTransDatetime(String transDatetime) {
        this.transDatetime = transDatetime;
    }

    /**
     * Returns the stored array itself, not a copy, so writing through the result changes this
     * request's track data.
     */
    public byte[] getSecondTrack() {
        return secondTrack;
    }

    /**
     * Keeps the caller's array reference, so later changes by the caller show through here. A null
     * is accepted and crosses the parcel as null.
     */
    public void setSecondTrack(byte[] secondTrack) {
        this.secondTrack = secondTrack;
    }

    public String getField55() {
        return field55;
    }

    public void setField55(String field55) {
        this.field55 = field55;
    }

    public byte[] getPinEmv() {
        return pinEmv;
    }

    /**
     * Like the second-track setter, this keeps the reference it is given rather than copying the
     * bytes.
     */
    public void setPinEmv(byte[] pinEmv) {
        this.pinEmv = pinEmv;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardExpirationDate() {
        return cardExpirationDate;
    }

    public void setCardExpirationDate(String cardExpirationDate) {
        this.cardExpirationDate = cardExpirationDate;
    }

    public String getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    public void setCardSequenceNumber(String cardSequenceNumber) {
        this.cardSequenceNumber = cardSequenceNumber;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getJbgPath() {
        return jbgPath;
    }

    public void setJbgPath(String jbgPath) {
        this.jbgPath = jbgPath;
    }

    public String getAdditionalResData() {
        return additionalResData;
    }

    public void setAdditionalResData(String additionalResData) {
        this.additionalResData = additionalResData;
    }

    public String getLocalTransDate() {
        return localTransDate;
    }

    public void setLocalTransDate(String localTransDate) {
        this.localTransDate = localTransDate;
    }

    public String getLocalTransTime() {
        return localTransTime;
    }

    public void setLocalTransTime(String localTransTime) {
        this.localTransTime = localTransTime;
    }

    public String getReservedPrivate() {
        return reservedPrivate;
    }

    public void setReservedPrivate(String reservedPrivate) {
        this.reservedPrivate = reservedPrivate;
    }

    /**
     * Every String and array field stays null and every numeric field stays 0 until a setter runs.
     */
    public CILRequest() {
    }

    public String getTransCurrCode() {
        return transCurrCode;
    }

    public void setTransCurrCode(String transCurrCode) {
        this.transCurrCode = transCurrCode;
    }

    public String getCardHolderCurrCode() {
        return CardHolderCurrCode;
    }

    /**
     * The parameter starts lower-case and the field upper-case, so the bare name here refers
     * unambiguously to the field.
     */
    public void setCardHolderCurrCode(String cardHolderCurrCode) {
        CardHolderCurrCode = cardHolderCurrCode;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * The length is checked before assignment. An oversized id throws an unchecked
     * RuntimeException and leaves the previous orderId in place. A null id counts as length 0 and
     * is stored as null.
     */
    public void setOrderId(String orderId) {
        // length in bytes of the GBK-encoded order id
        int orderValueLength = orderId == null ? 0 : ChangeToHexUtil.gbkChangToHex(orderId).length()/2;
        // The hex form has two digits per byte, so halving its length gives the byte count. For
        // example, 64 ASCII characters give 128 hex digits, which is 64 bytes, and pass.
        // Thirty-three Chinese characters at two GBK bytes each make 66 bytes and throw.
        if (orderValueLength > 64) {
            throw new RuntimeException("外部订单长度不能大于64位");
        }
        // Reached only when the byte length is at most 64, so exactly 64 is accepted.
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        // Concatenation prints null fields as the text null. The two byte arrays go through
        // Arrays.toString, which lists their signed decimal values or prints null. Fields such as
        // original, jbgPath, period, limitTime, orderId and posInputStyle are not part of this
        // text.
        return "CILRequest{" +
                "amount='" + amount + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", merCode='" + merCode + '\'' +
                ", termCode='" + termCode + '\'' +
                ", snCode='" + snCode + '\'' +
                ", deviceToken='" + deviceToken + '\'' +
                ", apkName='" + apkName + '\'' +
                ", page=" + page +
                ", size=" + size +
                ", termBatchId='" + termBatchId + '\'' +
                ", txnType=" + txnType +
                ", referenceNumber='" + referenceNumber + '\'' +
                ", originalTradeDate='" + originalTradeDate + '\'' +
                ", scanCodeId='" + scanCodeId + '\'' +
                ", revAuthCode='" + revAuthCode + '\'' +
                ", batchNum='" + batchNum + '\'' +
                ", traceNum='" + traceNum + '\'' +
                ", transDate='" + transDatetime + '\'' +
                ", cardNum='" + cardNum + '\'' +
                ", billingAmt='" + billingAmt + '\'' +
                ", transCurr='" + transCurr + '\'' +
                ", billingCurr='" + billingCurr + '\'' +
                ", transDatetime='" + transDatetime + '\'' +
                ", secondTrack=" + Arrays.toString(secondTrack) +
                ", field55='" + field55 + '\'' +
                ", pinEmv=" + Arrays.toString(pinEmv) +
                ", cardNumber='" + cardNumber + '\'' +
                ", cardExpirationDate='" + cardExpirationDate + '\'' +
                ", cardSequenceNumber='" + cardSequenceNumber + '\'' +
                ", transCurrCode='" + transCurrCode + '\'' +
                ", CardHolderCurrCode='" + CardHolderCurrCode + '\'' +
                ", serialNum='" + serialNum + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means the flattened content holds no file descriptors, which fits here because only
        // strings, ints, a long and byte arrays are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is a contract with the Parcel constructor. Adding, removing or
        // reordering a field means making the same change at the same position there, or every
        // later value is read into the wrong field.
        dest.writeString(this.amount);
        dest.writeString(this.timestamp);
        dest.writeString(this.merCode);
        dest.writeString(this.termCode);
        dest.writeString(this.snCode);
        dest.writeString(this.deviceToken);
        dest.writeString(this.apkName);
        // Ints are written as fixed-size values, so page, size and txnType always arrive, as 0
        // when never set.
        dest.writeInt(this.page);
        dest.writeInt(this.size);
        dest.writeString(this.termBatchId);
        dest.writeInt(this.txnType);
        dest.writeString(this.referenceNumber);
        dest.writeString(this.originalTradeDate);
        dest.writeString(this.scanCodeId);
        dest.writeString(this.revAuthCode);
        dest.writeString(this.batchNum);
        dest.writeString(this.traceNum);
        dest.writeString(this.cardNum);
        dest.writeString(this.billingAmt);
        dest.writeString(this.transCurr);
        dest.writeString(this.billingCurr);
        dest.writeString(this.transDatetime);
        // writeByteArray records the length before the bytes and writes -1 for null. That lets
        // createByteArray on the read side rebuild either null or an array of the original length.
        dest.writeByteArray(this.secondTrack);
        dest.writeString(this.field55);
        dest.writeByteArray(this.pinEmv);
        dest.writeString(this.cardNumber);
        dest.writeString(this.cardExpirationDate);
        dest.writeString(this.cardSequenceNumber);
        dest.writeString(this.original);
        dest.writeString(this.jbgPath);
        dest.writeString(this.additionalResData);
        dest.writeString(this.localTransDate);
        dest.writeString(this.localTransTime);
        dest.writeString(this.reservedPrivate);
        dest.writeString(this.transCurrCode);
        dest.writeString(this.CardHolderCurrCode);
        dest.writeString(this.serialNum);
        // The only long field; it must be read back with readLong at the same position, or the
        // ints and strings after it are misread.
        dest.writeLong(this.period);
        dest.writeInt(this.limitTime);
        // Written as stored, so the 64-byte limit reflects whatever setOrderId accepted earlier.
        dest.writeString(this.orderId);
        dest.writeString(this.posInputStyle);
    }


    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances from a
     * Parcel, so it must keep that name and stay static.
     */
    public static final Creator<CILRequest> CREATOR = new Creator<CILRequest>() {
        @Override
        public CILRequest createFromParcel(Parcel source) {
            return new CILRequest(source);
        }

        @Override
        public CILRequest[] newArray(int size) {
            // Only allocates the array; every slot starts null, and the framework fills them
            // through createFromParcel.
            return new CILRequest[size];
        }
    };

    /**
     * Reads values in exactly the sequence writeToParcel wrote them, with the matching read method
     * for each type. Values go straight into fields, so setter logic such as the orderId length
     * check does not run during unmarshalling.
     */
    protected CILRequest(Parcel in) {
        this.amount = in.readString();
        this.timestamp = in.readString();
        this.merCode = in.readString();
        this.termCode = in.readString();
        this.snCode = in.readString();
        this.deviceToken = in.readString();
        this.apkName = in.readString();
        this.page = in.readInt();
        this.size = in.readInt();
        this.termBatchId = in.readString();
        this.txnType = in.readInt();
        this.referenceNumber = in.readString();
        this.originalTradeDate = in.readString();
        this.scanCodeId = in.readString();
        this.revAuthCode = in.readString();
        this.batchNum = in.readString();
        this.traceNum = in.readString();
        this.cardNum = in.readString();
        this.billingAmt = in.readString();
        this.transCurr = in.readString();
        this.billingCurr = in.readString();
        this.transDatetime = in.readString();
        // Returns null when the writer stored a null array, and otherwise a new array of the
        // recorded length.
        this.secondTrack = in.createByteArray();
        this.field55 = in.readString();
        this.pinEmv = in.createByteArray();
        this.cardNumber = in.readString();
        this.cardExpirationDate = in.readString();
        this.cardSequenceNumber = in.readString();
        this.original = in.readString();
        this.jbgPath = in.readString();
        this.additionalResData = in.readString();
        this.localTransDate = in.readString();
        this.localTransTime = in.readString();
        this.reservedPrivate = in.readString();
        this.transCurrCode = in.readString();
        this.CardHolderCurrCode = in.readString();
        this.serialNum = in.readString();
        // Matches the writeLong in writeToParcel. If either side changes this to an int, the
        // strings that follow are read from shifted offsets.
        this.period = in.readLong();
        this.limitTime = in.readInt();
        this.orderId = in.readString();
        // The last read must pair with the last write. A field appended to writeToParcel must be
        // appended here too, after posInputStyle.
        this.posInputStyle = in.readString();
    }
}
