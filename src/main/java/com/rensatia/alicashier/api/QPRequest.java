/*
 * Builds the body of one payment request. The constructor fills the fields every request carries:
 * a message id and order number from MessageIdUtils and OrderNoUtils, the trimmed terminal code
 * from the user session, a fixed trade source and client string, and the local time at
 * construction. One of CANC, INQY, PAUT, PURC or REDP then fills the fields for that kind of call.
 * These only set fields and clear none, so calling two of them on one object leaves both sets in
 * place.
 */
package com.rensatia.alicashier.api;

import android.text.TextUtils;

import com.rensatia.alicashier.app.EvoCashierApp;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.MessageIdUtils;
import com.rensatia.alicashier.util.OrderNoUtils;
import com.rensatia.alicashier.util.UserSession;

public class QPRequest {
  private String msgId;
  private String orderNum; // out trade no
  private String termId;
  private String tradeFrom; // android operation system
  private String merTransTime;
  private String paymentBrand;
  private String scanCodeId; // auth code
  private String origOrderNum; // original order number for cancel/inquiry/redemption
  private String transAmt; // transaction amount
  private String transCurrency; // transaction currency
  private String authPassword;
  private String attach; // attach msg
  private String clientVer; // client version
  private String backUrl;

  private String storeId;

  private String goodsList;

  /**
   * Sets only the original order number; the request's own order number stays the one made at
   * construction.
   */
  public void CANC(String origorderNum) {
    setOrigOrderNum(origorderNum);
  }

  /**
   * Sets the same single field as CANC, so the two produce identical objects.
   */
  public void INQY(String origorderNum) {
    setOrigOrderNum(origorderNum);
  }

  /**
   * Passes a null order number, so the one made at construction is kept.
   */
  public void PAUT(String total_amount, String payment, String transcurrency) {
    PAUT(total_amount, payment, transcurrency, null);
  }

  public void PAUT(String total_amount, String payment, String transcurrency, String ordernum) {
    // UPI and FPS are sent under the brand EMV and any other brand passes through: PAUT("10.00",
    // "UPI", "HKD", null) sets paymentBrand EMV and transAmt 10.00, and keeps the generated
    // orderNum. TextUtils.equals accepts null, so a null payment gives a null brand.
    setPaymentBrand(TextUtils.equals(payment, "UPI")
        || TextUtils.equals(payment, "FPS")
        ? "EMV" : payment);
    setTransAmt(total_amount);
    // Every PAUT request carries the same fixed callback address.
    setBackUrl("https://www.merchant-portal.example");
    setTransCurrency(transcurrency);
    // A null or empty ordernum keeps the generated order number.
    if(!TextUtils.isEmpty(ordernum)){
      setOrderNum(ordernum);
    }
  }

  /**
   * Sets the amount, currency and scanned code; the order number stays the generated one.
   */
  public void PURC(String total_amount, String auth_code, String transcurrency) {
    setTransAmt(total_amount);
    setScanCodeId(auth_code);
    setTransCurrency(transcurrency);
  }

  /**
   * Refers to an earlier order and carries the amount plus the password exactly as given.
   */
  public void REDP(String origorderno, String total_amount, String authPassword) {
    setOrigOrderNum(origorderno);
    setTransAmt(total_amount);
    setAuthPassword(authPassword);
  }

  public String getAttach() {
    return attach;
  }

  public String getAuthPassword() {
    return authPassword;
  }

  public String getBackUrl() {
    return backUrl;
  }

  public String getClientVer() {
    return clientVer;
  }

  public String getGoodsList() {
    return goodsList;
  }

  public String getMerTransTime() {
    return merTransTime;
  }

  public String getMsgId() {
    return msgId;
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

  public String getScanCodeId() {
    return scanCodeId;
  }

  public String getStoreId() {
    return storeId;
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

  /**
   * The session's terminal code and the clock are read once, when the object is built, so
   * merTransTime is creation time, not send time, and a reused object keeps its old ids and time
   * unless setters change them.
   */
  public QPRequest() {
    this.msgId = MessageIdUtils.generateMsgId();
    this.orderNum = OrderNoUtils.generateOrderNo();
    this.termId = UserSession.getTermCodeTrimmed(EvoCashierApp.getAppContext());
    this.tradeFrom = "android";
    this.merTransTime = DateUtils.getCurrentTimestampLocal();
    this.clientVer = "alipay-1.2.0-2021011918";
  }

  public void setAttach(String attach) {
    this.attach = attach;
  }

  public void setAuthPassword(String authPassword) {
    this.authPassword = authPassword;
  }

  public void setBackUrl(String backUrl) {
    this.backUrl = backUrl;
  }

  public void setClientVer(String clientVer) {
    this.clientVer = clientVer;
  }

  public void setGoodsList(String goodsList) {
    this.goodsList = goodsList;
  }

  public void setMerTransTime(String merTransTime) {
    this.merTransTime = merTransTime;
  }

  public void setMsgId(String msgId) {
    this.msgId = msgId;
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

  public void setScanCodeId(String scanCodeId) {
    this.scanCodeId = scanCodeId;
  }

  public void setStoreId(String storeId) {
    this.storeId = storeId;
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
}
