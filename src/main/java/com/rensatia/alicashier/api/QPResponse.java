/*
 * Holds one reply to a payment request as plain string fields and lets it travel between Android
 * components as a Parcelable. Every field, amounts and exchange rates included, is a String, so
 * callers parse numbers themselves. writeToParcel writes the 29 fields in a fixed order, and the
 * Parcel constructor reads them back in that same order. The two lists must stay aligned: Parcel
 * keeps no field names, so a mismatch puts values into the wrong fields without any error.
 */
package com.rensatia.alicashier.api;

import android.os.Parcel;
import android.os.Parcelable;

public class QPResponse implements Parcelable {
  private String msgId;
  private String orderNum;
  private String storeId;
  private String termId;
  private String respCode;
  private String errorDetail;
  private String paymentBrand;
  private String transAmt;
  private String transCurrency;
  private String merTransTime;
  private String sysTransTime;
  private String billingAmt;
  private String billingCurrency;
  private String billingExchangeRate;
  private String convTransAmt;
  private String convTransCurrency;
  private String convTransExchangeRate;
  private String convRateDate;
  private String consumerAccount;
  private String consumerId;
  private String channelOrderNum;
  private String payTime;
  private String attach;
  private String transType;
  private String origOrderNum;
  private String qrcode;
  private String retrievalRefNum;
  private String localTransType;
  private String discountAmt; // discount amount

  /**
   * Leaves every field null; values arrive only through the setters.
   */
  public QPResponse() {

  }

  /**
   * Reads in exactly the order writeToParcel writes; readString gives back null for a field
   * written as null, so unset fields stay null after the trip.
   */
  protected QPResponse(Parcel in) {
    msgId = in.readString();
    orderNum = in.readString();
    storeId = in.readString();
    termId = in.readString();
    respCode = in.readString();
    errorDetail = in.readString();
    paymentBrand = in.readString();
    transAmt = in.readString();
    transCurrency = in.readString();
    merTransTime = in.readString();
    sysTransTime = in.readString();
    billingAmt = in.readString();
    billingCurrency = in.readString();
    billingExchangeRate = in.readString();
    convTransAmt = in.readString();
    convTransCurrency = in.readString();
    convTransExchangeRate = in.readString();
    convRateDate = in.readString();
    consumerAccount = in.readString();
    consumerId = in.readString();
    channelOrderNum = in.readString();
    payTime = in.readString();
    attach = in.readString();
    transType = in.readString();
    origOrderNum = in.readString();
    qrcode = in.readString();
    retrievalRefNum = in.readString();
    localTransType = in.readString();
    // Read last because discountAmt is written last; a new field goes at the same place in both
    // methods.
    discountAmt = in.readString();
  }

  /**
   * Android finds this object by the name CREATOR when rebuilding a response from a Parcel, so it
   * must stay public, static and final under that name.
   */
  public static final Creator<QPResponse> CREATOR = new Creator<QPResponse>() {
    @Override
    public QPResponse createFromParcel(Parcel in) {
      return new QPResponse(in);
    }

    @Override
    public QPResponse[] newArray(int size) {
      // Returns an array of the given size holding only nulls, used when a Parcel carries several
      // responses.
      return new QPResponse[size];
    }
  };

  /**
   * Getters hand back the stored strings as they are, without parsing or checks.
   */
  public String getAttach() {
    return attach;
  }

  public String getBillingAmt() {
    return billingAmt;
  }

  public String getBillingCurrency() {
    return billingCurrency;
  }

  public String getBillingExchangeRate() {
    return billingExchangeRate;
  }

  public String getChannelOrderNum() {
    return channelOrderNum;
  }

  public String getConsumerAccount() {
    return consumerAccount;
  }

  public String getConsumerId() {
    return consumerId;
  }

  public String getConvRateDate() {
    return convRateDate;
  }

  public String getConvTransAmt() {
    return convTransAmt;
  }

  public String getConvTransCurrency() {
    return convTransCurrency;
  }

  public String getConvTransExchangeRate() {
    return convTransExchangeRate;
  }

  public String getDiscountAmt() {
    return discountAmt;
  }

  public String getErrorDetail() {
    return errorDetail;
  }

  public String getLocalTransType() {
    return localTransType;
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

  public String getPayTime() {
    return payTime;
  }

  public String getPaymentBrand() {
    return paymentBrand;
  }

  public String getQrcode() {
    return qrcode;
  }

  public String getRespCode() {
    return respCode;
  }

  public String getRetrievalRefNum() {
    return retrievalRefNum;
  }

  public String getStoreId() {
    return storeId;
  }

  public String getSysTransTime() {
    return sysTransTime;
  }

  public String getTermId() {
    return termId;
  }

  public String getTransAmt() {
    return transAmt;
  }

  public String getTransCurrency() {
    return transCurrency;
  }

  public String getTransType() {
    return transType;
  }

  /**
   * Setters store values without checks, and whatever is set is what writeToParcel sends next.
   */
  public void setAttach(String attach) {
    this.attach = attach;
  }

  public void setBillingAmt(String billingAmt) {
    this.billingAmt = billingAmt;
  }

  public void setBillingCurrency(String billingCurrency) {
    this.billingCurrency = billingCurrency;
  }

  public void setBillingExchangeRate(String billingExchangeRate) {
    this.billingExchangeRate = billingExchangeRate;
  }

  public void setChannelOrderNum(String channelOrderNum) {
    this.channelOrderNum = channelOrderNum;
  }

  public void setConsumerAccount(String consumerAccount) {
    this.consumerAccount = consumerAccount;
  }

  public void setConsumerId(String consumerId) {
    this.consumerId = consumerId;
  }

  public void setConvRateDate(String convRateDate) {
    this.convRateDate = convRateDate;
  }

  public void setConvTransAmt(String convTransAmt) {
    this.convTransAmt = convTransAmt;
  }

  public void setConvTransCurrency(String convTransCurrency) {
    this.convTransCurrency = convTransCurrency;
  }

  public void setConvTransExchangeRate(String convTransExchangeRate) {
    this.convTransExchangeRate = convTransExchangeRate;
  }

  public void setDiscountAmt(String discountAmt) {
    this.discountAmt = discountAmt;
  }

  public void setErrorDetail(String errorDetail) {
    this.errorDetail = errorDetail;
  }

  public void setLocalTransType(String localTransType) {
    this.localTransType = localTransType;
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

  public void setPayTime(String payTime) {
    this.payTime = payTime;
  }

  public void setPaymentBrand(String paymentBrand) {
    this.paymentBrand = paymentBrand;
  }

  public void setQrcode(String qrcode) {
    this.qrcode = qrcode;
  }

  /**
   * Stored as given; nothing in this class reads it to decide anything.
   */
  public void setRespCode(String respCode) {
    this.respCode = respCode;
  }

  public void setRetrievalRefNum(String retrievalRefNum) {
    this.retrievalRefNum = retrievalRefNum;
  }

  public void setStoreId(String storeId) {
    this.storeId = storeId;
  }

  public void setSysTransTime(String sysTransTime) {
    this.sysTransTime = sysTransTime;
  }

  public void setTermId(String termId) {
    this.termId = termId;
  }

  public void setTransAmt(String transAmt) {
    this.transAmt = transAmt;
  }

  public void setTransCurrency(String transCurrency) {
    this.transCurrency = transCurrency;
  }

  public void setTransType(String transType) {
    this.transType = transType;
  }

  @Override
  public int describeContents() {
    // Zero declares that no file descriptors are written into the Parcel.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The flags argument is not read; the same sequence of strings is written whatever it holds.
    dest.writeString(msgId);
    dest.writeString(orderNum);
    dest.writeString(storeId);
    dest.writeString(termId);
    dest.writeString(respCode);
    dest.writeString(errorDetail);
    dest.writeString(paymentBrand);
    dest.writeString(transAmt);
    dest.writeString(transCurrency);
    dest.writeString(merTransTime);
    dest.writeString(sysTransTime);
    dest.writeString(billingAmt);
    dest.writeString(billingCurrency);
    dest.writeString(billingExchangeRate);
    dest.writeString(convTransAmt);
    dest.writeString(convTransCurrency);
    dest.writeString(convTransExchangeRate);
    dest.writeString(convRateDate);
    dest.writeString(consumerAccount);
    dest.writeString(consumerId);
    dest.writeString(channelOrderNum);
    dest.writeString(payTime);
    dest.writeString(attach);
    dest.writeString(transType);
    dest.writeString(origOrderNum);
    dest.writeString(qrcode);
    dest.writeString(retrievalRefNum);
    dest.writeString(localTransType);
    // Written last to match the last read in the Parcel constructor; removing or moving a write
    // here shifts every later value when read back.
    dest.writeString(discountAmt);
  }
}
