/*
 * Holds a flat record of 25 string fields, exposed through plain getters and setters, and makes it
 * Parcelable so Android can pass it between components in an Intent or Bundle. writeToParcel
 * writes every field in declared order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order. The two lists are matched by position, so any field added, removed
 * or moved must change both at once. No field is parsed or checked: amounts, rates and times stay
 * as the strings they were set to, and nulls pass through the parcel unchanged.
 */
package com.rensatia.alicashier.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PayModel implements Parcelable{
    private String respcd;
    private String busicd;
    private String chcd;
    /**
     * Amount kept as the text it was set to, with no numeric parsing here, so "0", an empty string
     * and null are all stored as given; arithmetic and formatting are left to callers.
     */
    private String txamt;
    private String channelOrderNum;
    private String consumerAccount;
    private String consumerId;
    private String errorDetail;
    private String orderNum;
    private String qrcode;
    private String origOrderNum;
    private String scanCodeId;
    private String mchntid;
    private String terminalid;
    private String payType;
    private String currency;
    private String exchangeRate;
    private String transAmountCur;
    private String sysAcptTime;
    private String sysRspTime;
    private String system_date;
    private String billingAmount;
    private String billingCurrency;
    private String billingExchangeRate;
    private String sign;

    /**
     * Rebuilds an instance by reading strings by position. readString carries no field names, so
     * this sequence must mirror writeToParcel exactly, or each value lands in the wrong field:
     * swapping the chcd and busicd reads, for example, would silently exchange their contents. A
     * null written for a field reads back as null.
     */
    protected PayModel(Parcel in) {
        respcd = in.readString();
        busicd = in.readString();
        chcd = in.readString();
        txamt = in.readString();
        channelOrderNum = in.readString();
        consumerAccount = in.readString();
        consumerId = in.readString();
        errorDetail = in.readString();
        orderNum = in.readString();
        qrcode = in.readString();
        origOrderNum = in.readString();
        scanCodeId = in.readString();
        mchntid = in.readString();
        terminalid = in.readString();
        payType = in.readString();
        currency = in.readString();
        exchangeRate = in.readString();
        transAmountCur = in.readString();
        sysAcptTime = in.readString();
        sysRspTime = in.readString();
        system_date = in.readString();
        billingAmount = in.readString();
        billingCurrency = in.readString();
        billingExchangeRate = in.readString();
        sign = in.readString();
    }
    /**
     * Leaves every field null until a setter assigns it; toString then prints the word null for
     * each one.
     */
    public PayModel() {
    }
    public String getBillingAmount() {
        return billingAmount;
    }

    public String getBillingCurrency() {
        return billingCurrency;
    }

    public String getBillingExchangeRate() {
        return billingExchangeRate;
    }

    public String getBusicd() {
        return busicd;
    }


    public String getChannelOrderNum() {
        return channelOrderNum;
    }


    public String getChcd() {
        return chcd;
    }


    public String getConsumerAccount() {
        return consumerAccount;
    }


    public String getConsumerId() {
        return consumerId;
    }


    public String getCurrency() {
        return currency;
    }


    public String getErrorDetail() {
        return errorDetail;
    }


    public String getExchangeRate() {
        return exchangeRate;
    }


    public String getMchntid() {
        return mchntid;
    }


    public String getOrderNum() {
        return orderNum;
    }


    public String getOrigOrderNum() {
        return origOrderNum;
    }


    public String getPayType() {
        return payType;
    }


    public String getQrcode() {
        return qrcode;
    }


    public String getRespcd() {
        return respcd;
    }


    public String getScanCodeId() {
        return scanCodeId;
    }


    public String getSign() {
        return sign;
    }

    public String getSysAcptTime() {
        return sysAcptTime;
    }


    public String getSysRspTime() {
        return sysRspTime;
    }


    public String getSystem_date() {
        return system_date;
    }


    public String getTerminalid() {
        return terminalid;
    }


    public String getTransAmountCur() {
        return transAmountCur;
    }


    public String getTxamt() {
        return txamt;
    }



    public void setBillingAmount(String billingAmount) {
        this.billingAmount = billingAmount;
    }

    public void setBillingCurrency(String billingCurrency) {
        this.billingCurrency = billingCurrency;
    }

    public void setBillingExchangeRate(String billingExchangeRate) {
        this.billingExchangeRate = billingExchangeRate;
    }

    public void setBusicd(String busicd) {
        this.busicd = busicd;
    }


    public void setChannelOrderNum(String channelOrderNum) {
        this.channelOrderNum = channelOrderNum;
    }


    public void setChcd(String chcd) {
        this.chcd = chcd;
    }


    public void setConsumerAccount(String consumerAccount) {
        this.consumerAccount = consumerAccount;
    }


    public void setConsumerId(String consumerId) {
        this.consumerId = consumerId;
    }


    public void setCurrency(String currency) {
        this.currency = currency;
    }


    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }


    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }


    public void setMchntid(String mchntid) {
        this.mchntid = mchntid;
    }


    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }


    public void setOrigOrderNum(String origOrderNum) {
        this.origOrderNum = origOrderNum;
    }


    public void setPayType(String payType) {
        this.payType = payType;
    }


    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }


    public void setRespcd(String respcd) {
        this.respcd = respcd;
    }


    public void setScanCodeId(String scanCodeId) {
        this.scanCodeId = scanCodeId;
    }


    public void setSign(String sign) {
        this.sign = sign;
    }


    public void setSysAcptTime(String sysAcptTime) {
        this.sysAcptTime = sysAcptTime;
    }


    public void setSysRspTime(String sysRspTime) {
        this.sysRspTime = sysRspTime;
    }


    public void setSystem_date(String system_date) {
        this.system_date = system_date;
    }


    public void setTerminalid(String terminalid) {
        this.terminalid = terminalid;
    }



    public void setTransAmountCur(String transAmountCur) {
        this.transAmountCur = transAmountCur;
    }


    public void setTxamt(String txamt) {
        this.txamt = txamt;
    }

    /**
     * Builds one line of "name = value" pairs covering respcd through system_date. billingAmount,
     * billingCurrency, billingExchangeRate and sign are not included, so they never appear in this
     * text. Null fields print as the word null.
     */
    @Override
    public String toString() {
        return "respcd = " + respcd +
                ", busicd = " + busicd +
                ", chcd = "+chcd+
                ", txamt = "+txamt+
                ", channelOrderNum = "+channelOrderNum+
                ", consumerAccount = "+consumerAccount+
                ", consumerId = "+consumerId+
                ", errorDetail = "+errorDetail+
                ", orderNum = "+orderNum+
                ", qrcode = "+qrcode+
                ", origOrderNum = "+origOrderNum+
                ", scanCodeId = "+scanCodeId+
                ", mchntid = "+mchntid+
                ", terminalid = "+terminalid+
                ", payType = "+payType+
                ", currency = "+currency+
                ", exchangeRate = "+exchangeRate+
                ", transAmountCur = "+transAmountCur+
                ", sysAcptTime = "+sysAcptTime+
                ", sysRspTime = "+sysRspTime+
                ", system_data = "+system_date
                ;
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors, which a set
     * CONTENTS_FILE_DESCRIPTOR bit would announce.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 25 fields as strings in the fixed order the Parcel constructor reads them. flags
     * is not used, since no field is itself Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(respcd);
        dest.writeString(busicd);
        dest.writeString(chcd);
        dest.writeString(txamt);
        dest.writeString(channelOrderNum);
        dest.writeString(consumerAccount);
        dest.writeString(consumerId);
        dest.writeString(errorDetail);
        dest.writeString(orderNum);
        dest.writeString(qrcode);
        dest.writeString(origOrderNum);
        dest.writeString(scanCodeId);
        dest.writeString(mchntid);
        dest.writeString(terminalid);
        dest.writeString(payType);
        dest.writeString(currency);
        dest.writeString(exchangeRate);
        dest.writeString(transAmountCur);
        dest.writeString(sysAcptTime);
        dest.writeString(sysRspTime);
        dest.writeString(system_date);
        // The three billing fields and sign come last, after system_date, matching the last four
        // reads in the constructor.
        dest.writeString(billingAmount);
        dest.writeString(billingCurrency);
        dest.writeString(billingExchangeRate);
        dest.writeString(sign);
    }
    /**
     * Android's Parcel looks up a public static field named CREATOR to rebuild instances, so this
     * field must keep its name and modifiers. createFromParcel delegates to the protected
     * constructor, and newArray supplies typed arrays when a PayModel array is unparcelled.
     */
    public static final Creator<PayModel> CREATOR = new Creator<PayModel>() {
        @Override
        public PayModel createFromParcel(Parcel in) {
            return new PayModel(in);
        }

        @Override
        public PayModel[] newArray(int size) {
            return new PayModel[size];
        }
    };
}
