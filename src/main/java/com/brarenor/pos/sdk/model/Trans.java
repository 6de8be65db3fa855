/*
 * Holds one trade as 28 string fields and carries them between Android components as a Parcel. The
 * parcel constructor reads the fields back in exactly the order writeToParcel writes them. The
 * parcel has no names or length markers, so both lists must change together and keep the same
 * order. Most fields have a getter and a setter. Six fields have only a setter, and insCode has
 * only a getter, so in this class insCode gets its value from a parcel and nowhere else.
 */
package com.brarenor.pos.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One trade as the host answered it (from the reply message) and as it is reported to the caller;
 * amounts are in yuan.
 */
public class Trans implements Parcelable {
    /**
     * Every field stays null until it is set; Parcel.writeString and readString carry null
     * through, so an unset field is still null after a round trip.
     */
    private String transCode;
    private String batchNum;
    private String traceNum;
    private String refNum;
    private String revAuthCode;
    private String revInsCode;
    private String revOrderNum;
    private String cardNo;
    private String transAmt;
    private String transDate;
    private String transDatetime;
    private String transCurr;
    private String billingCurr;
    private String billingAmt;
    private String transRate;
    private String termCode;
    private String merCode;
    private String respCode;
    private String processFlag;
    private String revFlag;
    private String cardBrand;
    private String clearingDate;
    private String additionalResData;
    private String localTransTime;
    private String localTransDate;
    private String posInputStyle;
    private String scanCodeId;
    private String insCode;

    /**
     * Leaves all fields null; the object is then filled through its setters.
     */
    public Trans() {
    }

    /**
     * Each readString takes the next string in the parcel. A field read out of step with
     * writeToParcel shifts every later field by one place. For example, swapping batchNum and
     * traceNum here would put the batch number into traceNum.
     */
    protected Trans(Parcel in) {
        transCode = in.readString();
        batchNum = in.readString();
        traceNum = in.readString();
        refNum = in.readString();
        revAuthCode = in.readString();
        revInsCode = in.readString();
        revOrderNum = in.readString();
        cardNo = in.readString();
        transAmt = in.readString();
        transDate = in.readString();
        transDatetime = in.readString();
        transCurr = in.readString();
        billingCurr = in.readString();
        billingAmt = in.readString();
        transRate = in.readString();
        termCode = in.readString();
        merCode = in.readString();
        respCode = in.readString();
        processFlag = in.readString();
        revFlag = in.readString();
        cardBrand = in.readString();
        clearingDate = in.readString();
        additionalResData = in.readString();
        localTransTime = in.readString();
        localTransDate = in.readString();
        posInputStyle = in.readString();
        scanCodeId = in.readString();
        insCode = in.readString();
    }

    /**
     * Android looks this field up by name when it rebuilds a Trans from a parcel, so it must stay
     * public, static, final and named CREATOR.
     */
    public static final Creator<Trans> CREATOR = new Creator<Trans>() {
        @Override
        public Trans createFromParcel(Parcel in) {
            return new Trans(in);
        }

        @Override
        public Trans[] newArray(int size) {
            // Gives an array of the requested size holding only nulls, for code that unparcels
            // typed arrays of Trans.
            return new Trans[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the format. A new field goes in at the same position here and in the
        // parcel constructor, and flags play no part in the output.
        dest.writeString(transCode);
        dest.writeString(batchNum);
        dest.writeString(traceNum);
        dest.writeString(refNum);
        dest.writeString(revAuthCode);
        dest.writeString(revInsCode);
        dest.writeString(revOrderNum);
        dest.writeString(cardNo);
        dest.writeString(transAmt);
        dest.writeString(transDate);
        dest.writeString(transDatetime);
        dest.writeString(transCurr);
        dest.writeString(billingCurr);
        dest.writeString(billingAmt);
        dest.writeString(transRate);
        dest.writeString(termCode);
        dest.writeString(merCode);
        dest.writeString(respCode);
        dest.writeString(processFlag);
        dest.writeString(revFlag);
        dest.writeString(cardBrand);
        dest.writeString(clearingDate);
        dest.writeString(additionalResData);
        dest.writeString(localTransTime);
        dest.writeString(localTransDate);
        dest.writeString(posInputStyle);
        dest.writeString(scanCodeId);
        dest.writeString(insCode);
    }

    public String getTransCode() {
        return transCode;
    }

    public void setTransCode(String transCode) {
        this.transCode = transCode;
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

    public String getRefNum() {
        return refNum;
    }

    public void setRefNum(String refNum) {
        this.refNum = refNum;
    }

    public String getRevAuthCode() {
        return revAuthCode;
    }

    public void setRevAuthCode(String revAuthCode) {
        this.revAuthCode = revAuthCode;
    }

    public String getRevInsCode() {
        return revInsCode;
    }

    public void setRevInsCode(String revInsCode) {
        this.revInsCode = revInsCode;
    }

    public String getRevOrderNum() {
        return revOrderNum;
    }

    public void setRevOrderNum(String revOrderNum) {
        this.revOrderNum = revOrderNum;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getTransAmt() {
        return transAmt;
    }

    public void setTransAmt(String transAmt) {
        this.transAmt = transAmt;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getTransDatetime() {
        return transDatetime;
    }

    public void setTransDatetime(String transDatetime) {
        this.transDatetime = transDatetime;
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

    public String getBillingAmt() {
        return billingAmt;
    }

    public void setBillingAmt(String billingAmt) {
        this.billingAmt = billingAmt;
    }

    public String getTransRate() {
        return transRate;
    }

    public void setTransRate(String transRate) {
        this.transRate = transRate;
    }

    public String getTermCode() {
        return termCode;
    }

    public void setTermCode(String termCode) {
        this.termCode = termCode;
    }

    public String getMerCode() {
        return merCode;
    }

    public void setMerCode(String merCode) {
        this.merCode = merCode;
    }

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getProcessFlag() {
        return processFlag;
    }

    public void setProcessFlag(String processFlag) {
        this.processFlag = processFlag;
    }

    public String getRevFlag() {
        return revFlag;
    }

    public void setRevFlag(String revFlag) {
        this.revFlag = revFlag;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
    }

    /**
     * This and the next five setters have no getter. Their values still go into the parcel and
     * come back out of it, but nothing in this class returns them.
     */
    public void setClearingDate(String clearingDate) {
        this.clearingDate = clearingDate;
    }

    public void setAdditionalResData(String additionalResData) {
        this.additionalResData = additionalResData;
    }

    public void setLocalTransTime(String localTransTime) {
        this.localTransTime = localTransTime;
    }

    public void setLocalTransDate(String localTransDate) {
        this.localTransDate = localTransDate;
    }

    public void setPosInputStyle(String posInputStyle) {
        this.posInputStyle = posInputStyle;
    }

    public void setScanCodeId(String scanCodeId) {
        this.scanCodeId = scanCodeId;
    }

    /**
     * No setter exists in this class, so a Trans built with the empty constructor returns null
     * here.
     */
    public String getInsCode() {
        return insCode;
    }
}
