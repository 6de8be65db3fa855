/*
 * Holds the 17 string fields of an outgoing payment request, each set and read through a plain
 * setter and getter with no checks or conversion. Unlike PayModel it is not Parcelable and has no
 * toString override, so printing it shows only the default identity text.
 */
package com.rensatia.alicashier.model;

public class PayRequest {
    /**
     * Stored exactly as passed in; the class neither hashes nor masks it, and the getter returns
     * the same string.
     */
    private String authPassword;
    private String busicd;
    private String chcd;
    private String clientVer;
    private String currency;
    private String goodsInfo;
    private String inscd;
    private String localTxnTime;
    private String mchntid;
    private String orderNum;
    private String origOrderNum;
    private String scanCodeId;
    /**
     * sign is only held here. Nothing in this class derives it from the other fields, so changing
     * any field after sign is set leaves the stored sign unchanged.
     */
    private String sign;
    private String terminalid;
    private String tradeFrom;
    /**
     * Amount held as text with no numeric check, so empty or malformed values are kept as given.
     */
    private String txamt;
    private String txndir;


    public String getAuthPassword() {
        return authPassword;
    }


    public String getBusicd() {
        return busicd;
    }


    public String getChcd() {
        return chcd;
    }


    public String getClientVer() {
        return clientVer;
    }


    public String getCurrency() {
        return currency;
    }


    public String getGoodsInfo() {
        return goodsInfo;
    }


    public String getInscd() {
        return inscd;
    }


    public String getLocalTxnTime() {
        return localTxnTime;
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


    public String getScanCodeId() {
        return scanCodeId;
    }


    public String getSign() {
        return sign;
    }


    public String getTerminalid() {
        return terminalid;
    }


    public String getTradeFrom() {
        return tradeFrom;
    }


    public String getTxamt() {
        return txamt;
    }


    public String getTxndir() {
        return txndir;
    }

    public void setAuthPassword(String authPassword) {
        this.authPassword = authPassword;
    }


    public void setBusicd(String busicd) {
        this.busicd = busicd;
    }


    public void setChcd(String chcd) {
        this.chcd = chcd;
    }


    public void setClientVer(String clientVer) {
        this.clientVer = clientVer;
    }


    public void setCurrency(String currency) {
        this.currency = currency;
    }


    public void setGoodsInfo(String goodsInfo) {
        this.goodsInfo = goodsInfo;
    }


    public void setInscd(String inscd) {
        this.inscd = inscd;
    }


    public void setLocalTxnTime(String localTxnTime) {
        this.localTxnTime = localTxnTime;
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


    public void setScanCodeId(String scanCodeId) {
        this.scanCodeId = scanCodeId;
    }


    public void setSign(String sign) {
        this.sign = sign;
    }


    public void setTerminalid(String terminalid) {
        this.terminalid = terminalid;
    }


    public void setTradeFrom(String tradeFrom) {
        this.tradeFrom = tradeFrom;
    }


    public void setTxamt(String txamt) {
        this.txamt = txamt;
    }


    public void setTxndir(String txndir) {
        this.txndir = txndir;
    }




}
