/*
 * Describes one exceptional transaction: where it came from, the payment brand, the client
 * version, the type, the order and original order numbers, store code, terminal id, time, result,
 * amount and currency. DaoSession registers it with ExcpTransModelDao, and ExcpTransBody carries
 * lists of it. toString turns it into JSON through JsonUtils.
 */
package com.rensatia.alicashier.model;

import com.rensatia.alicashier.app.EvoCashierApp;
import com.rensatia.alicashier.util.JsonUtils;
import com.rensatia.alicashier.util.UserSession;

/**
 * server端冲正/异常交易接口model类
 */

public class ExcpTransModel{

    /**
     * A boxed Long, so it is null until assigned. The other constructor and setId are the only
     * places it is set here.
     */
    private Long id;
    private String tradeFrom;
    private String paymentBrand;
    private String clientVer;
    private String transType;
    private String orderNum;
    private String origOrderNum;
    private String intStoreCode;
    private String termId;
    private String transTime;
    private String transResult;
    private String transAmt;
    private String transCurrency;

    public ExcpTransModel() {
        // A fixed client version string, set only by this no-arg constructor. The all-fields
        // constructor takes its value from the caller instead.
        clientVer = "alipay-ali-release-1.2.0-2021011918";
        // Store code and terminal id are read from UserSession once, when the object is built. A
        // later change in the session does not update them. This needs
        // EvoCashierApp.getAppContext() to be usable at that moment.
        intStoreCode = UserSession.getIntStoreCode2(EvoCashierApp.getAppContext());
        termId = UserSession.getTermCode2(EvoCashierApp.getAppContext());
    }

    /**
     * Sets every field from its argument, with no defaults and no UserSession lookup. A null
     * argument leaves that field null.
     */
    public ExcpTransModel(Long id, String tradeFrom, String paymentBrand,
            String clientVer, String transType, String orderNum,
            String origOrderNum, String intStoreCode, String termId, String transTime,
            String transResult, String transAmt, String transCurrency) {
        this.id = id;
        this.tradeFrom = tradeFrom;
        this.paymentBrand = paymentBrand;
        this.clientVer = clientVer;
        this.transType = transType;
        this.orderNum = orderNum;
        this.origOrderNum = origOrderNum;
        this.intStoreCode = intStoreCode;
        this.termId = termId;
        this.transTime = transTime;
        this.transResult = transResult;
        this.transAmt = transAmt;
        this.transCurrency = transCurrency;
    }

    public String getClientVer() {
        return clientVer;
    }

    public Long getId() {
        return this.id;
    }

    public String getIntStoreCode() {
        return intStoreCode;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getOrigOrderNum() {
        return origOrderNum;
    }

    public String getPaymentBrand() {
        return paymentBrand;
    }

    public String getTermId() {
        return termId;
    }

    public String getTradeFrom() {
        return tradeFrom;
    }

    public String getTransAmt() {
        return transAmt;
    }

    public String getTransCurrency() {
        return transCurrency;
    }

    public String getTransResult() {
        return transResult;
    }

    public String getTransTime() {
        return transTime;
    }

    public String getTransType() {
        return transType;
    }

    public void setClientVer(String clientVer) {
        this.clientVer = clientVer;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIntStoreCode(String intStoreCode) {
        this.intStoreCode = intStoreCode;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setOrigOrderNum(String origOrderNum) {
        this.origOrderNum = origOrderNum;
    }

    public void setPaymentBrand(String paymentBrand) {
        this.paymentBrand = paymentBrand;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public void setTradeFrom(String tradeFrom) {
        this.tradeFrom = tradeFrom;
    }

    public void setTransAmt(String transAmt) {
        this.transAmt = transAmt;
    }

    public void setTransCurrency(String transCurrency) {
        this.transCurrency = transCurrency;
    }

    public void setTransResult(String transResult) {
        this.transResult = transResult;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    @Override
    public String toString() {
        // Returns the JSON form from JsonUtils.toJson2 rather than a list of field names, so the
        // output follows that helper's rules for nulls and field names.
        return JsonUtils.toJson2(this);
    }

}
