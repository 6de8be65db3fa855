/*
 * Bundles the fields of one transaction (amounts, currencies, dates, reference, batch and trace
 * numbers, card data, order id and several extras) as mutable state that can cross Android
 * Parcels. Callers build it with one of three constructors plus setters. writeToParcel then
 * flattens all 25 fields in declaration order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. String fields may be null and come back null. The
 * int and long fields have no null state and arrive as 0 when never set.
 */
package com.brarenor.pos.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionInfo implements Parcelable {

    private String amount;
    private String transactionType;
    private String referenceNumber;
    private String originalTradeDate;
    private String scanCodeId;
    private String revAuthCode;
    private String batchNum;
    private String traceNum;
    private String transDate;
    private String cardNum;
    private String billingAmt;
    private String transCurr;
    private String billingCurr;
    private String transDatetime;
    private String orderId;
    /**
     * An int here, unlike the String cardType in TransSettle. It travels by writeInt, so an unset
     * value crosses the Parcel as 0.
     */
    private int cardType;
    private String original;


    private String jbgPath;
    private String additionalResData;
    private String localTransDate;
    private String localTransTime;
    private String reservedPrivate;

    /**
     * Primitive, default 0. After a round trip, "never set" cannot be told apart from an explicit
     * 0.
     */
    private long period;

    /**
     * Primitive int, default 0, carried by writeInt and readInt.
     */
    private int limitTime;

    private String posTnputStyle;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPosTnputStyle() {
        return posTnputStyle;
    }

    public void setPosTnputStyle(String posTnputStyle) {
        this.posTnputStyle = posTnputStyle;
    }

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
     * Parameter order differs from field order: referenceNumber comes first, and amount and
     * transactionType come last. All fourteen are Strings, so a swapped argument compiles. The
     * other eleven fields (orderId, cardType, original, period, limitTime and the rest) keep their
     * defaults of null or 0.
     */
    public TransactionInfo(String referenceNumber, String originalTradeDate, String scanCodeId, String revAuthCode, String batchNum,
                           String traceNum, String transDate, String cardNum, String billingAmt, String transCurr, String billingCurr,
                           String transDatetime, String amount, String transactionType) {
        this.referenceNumber = referenceNumber;
        this.originalTradeDate = originalTradeDate;
        this.scanCodeId = scanCodeId;
        this.revAuthCode = revAuthCode;
        this.batchNum = batchNum;
        this.traceNum = traceNum;
        this.transDate = transDate;
        this.cardNum = cardNum;
        this.billingAmt = billingAmt;
        this.transCurr = transCurr;
        this.billingCurr = billingCurr;
        this.transDatetime = transDatetime;
        this.amount = amount;
        this.transactionType = transactionType;
    }

    /**
     * Starts with every String null and every number 0, ready to be filled through the setters.
     */
    public TransactionInfo() {
    }

    /**
     * Sets only transactionType; the other 24 fields stay null or 0.
     */
    public TransactionInfo(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getTransDatetime() {
        return transDatetime;
    }

    public void setTransDatetime(String transDatetime) {
        this.transDatetime = transDatetime;
    }

    public String getBillingCurr() {
        return billingCurr;
    }

    public void setBillingCurr(String billingCurr) {
        this.billingCurr = billingCurr;
    }

    public String getTransCurr() {
        return transCurr;
    }

    public void setTransCurr(String transCurr) {
        this.transCurr = transCurr;
    }

    public String getBillingAmt() {
        return billingAmt;
    }

    public void setBillingAmt(String billingAmt) {
        this.billingAmt = billingAmt;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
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

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getScanCodeId() {
        return scanCodeId;
    }

    public void setScanCodeId(String scanCodeId) {
        this.scanCodeId = scanCodeId;
    }

    public String getOriginalTradeDate() {
        return originalTradeDate;
    }

    public void setOriginalTradeDate(String originalTradeDate) {
        this.originalTradeDate = originalTradeDate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    @Override
    public int describeContents() {
        // No file descriptors are among the fields, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is a contract with TransactionInfo(Parcel): 15 Strings, an int, 6 Strings,
        // a long, an int, then a String. A new field must go at the same position on both sides.
        // If a field were written here but not read there, every later read would be off by one,
        // for example readInt for cardType would consume String data.
        dest.writeString(this.amount);
        dest.writeString(this.transactionType);
        dest.writeString(this.referenceNumber);
        dest.writeString(this.originalTradeDate);
        dest.writeString(this.scanCodeId);
        dest.writeString(this.revAuthCode);
        dest.writeString(this.batchNum);
        dest.writeString(this.traceNum);
        dest.writeString(this.transDate);
        dest.writeString(this.cardNum);
        dest.writeString(this.billingAmt);
        dest.writeString(this.transCurr);
        dest.writeString(this.billingCurr);
        dest.writeString(this.transDatetime);
        dest.writeString(this.orderId);
        // Written as an int, so the reading side must use readInt at this same position.
        dest.writeInt(this.cardType);
        dest.writeString(original);
        dest.writeString(jbgPath);
        dest.writeString(additionalResData);
        dest.writeString(localTransDate);
        dest.writeString(localTransTime);
        dest.writeString(reservedPrivate);
        // A value set with setPeriod(30000) arrives unchanged as 30000 through writeLong and
        // readLong.
        dest.writeLong(period);
        dest.writeInt(limitTime);
        dest.writeString(posTnputStyle);

    }

    /**
     * Protected, so it is reached through CREATOR, subclasses or the same package. It reads
     * sequentially with no type tags, so it needs a Parcel positioned at data written by
     * writeToParcel.
     */
    protected TransactionInfo(Parcel in) {
        this.amount = in.readString();
        this.transactionType = in.readString();
        this.referenceNumber = in.readString();
        this.originalTradeDate = in.readString();
        this.scanCodeId = in.readString();
        this.revAuthCode = in.readString();
        this.batchNum = in.readString();
        this.traceNum = in.readString();
        this.transDate = in.readString();
        this.cardNum = in.readString();
        this.billingAmt = in.readString();
        this.transCurr = in.readString();
        this.billingCurr = in.readString();
        this.transDatetime = in.readString();
        this.orderId = in.readString();
        // readInt matches the writeInt used for cardType; reading a String here instead would
        // misalign every field after it.
        this.cardType = in.readInt();
        this.original = in.readString();
        this.jbgPath = in.readString();
        this.additionalResData = in.readString();
        this.localTransDate = in.readString();
        this.localTransTime = in.readString();
        this.reservedPrivate = in.readString();
        // A long and then an int, matching the write order; reversing the two reads would corrupt
        // both values.
        this.period = in.readLong();
        this.limitTime = in.readInt();
        this.posTnputStyle = in.readString();
    }

    public static final Creator<TransactionInfo> CREATOR = new Creator<TransactionInfo>() {
        @Override
        public TransactionInfo createFromParcel(Parcel source) {
            // Each call consumes exactly the 25 values writeToParcel wrote, leaving the Parcel
            // positioned just after them.
            return new TransactionInfo(source);
        }

        @Override
        public TransactionInfo[] newArray(int size) {
            // Returns an array of the requested length with all slots null. For example, size 2
            // gives two nulls for the Parcel to fill.
            return new TransactionInfo[size];
        }
    };
}
