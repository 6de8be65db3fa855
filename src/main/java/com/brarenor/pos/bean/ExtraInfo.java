/*
 * Carries card-transaction details and settlement sub-total rows between Android components as a
 * Parcelable bean. Callers fill it through setters. writeToParcel flattens every field in one
 * fixed sequence, and the protected Parcel constructor, reached through CREATOR, reads them back
 * in that same sequence. The fields form three groups: single-transaction data such as account and
 * trace numbers, values such as ARQC, TVR and AID, and sub-total counts and amounts. Every count
 * and amount is kept as a String, so no arithmetic happens here.
 */
package com.brarenor.pos.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtraInfo implements Parcelable {
  /**
   * A plain int, so an unset value reads as 0 rather than null. It is the only primitive field and
   * is parcelled first, with writeInt.
   */
  private int consumeType;
  /**
   * The chargeUp accessors sit above their fields; both values are parcelled right after transAmt.
   */
  public String getChargeUpDatetime() {
    return chargeUpDatetime;
  }

  public void setChargeUpDatetime(String chargeUpDatetime) {
    this.chargeUpDatetime = chargeUpDatetime;
  }

  public String getChargeUpAmount() {
    return chargeUpAmount;
  }

  public void setChargeUpAmount(String chargeUpAmount) {
    this.chargeUpAmount = chargeUpAmount;
  }
  /**
   * Settlement sub-total fields: brand and type label a row, and each CountSum/AmtSum pair holds a
   * count and an amount as Strings.
   */
  private String subCardBrand;
  private String subCardType;
  private String subSaleCountSum;
  private String subSaleAmtSum;
  private String subCompleteCountSum;
  private String subCompleteAmtSum;
  private String sunRefundCountSum;//退货合计笔数
  private String subRefundAmtSum;//退货合计金额 分

  private String subTipCountSum;//小费合计笔数
  private String subTipAmtSum;//小费合计金额 分

  private String subAmtSum;
  private String subCountSum;

  /**
   * A boxed Long so it can be null; writeValue and readValue carry that null through the parcel,
   * which writeLong could not.
   */
  private Long subTransSettleSumId;

  /**
   * Also a nullable Long. It is parcelled right after chargeUpAmount, ahead of the sub-total
   * strings, not beside subTransSettleSumId.
   */
  private Long transSettleSubSumId;

  private String chargeUpDatetime;

  private String chargeUpAmount;

  /**
   * Named by number only, and parcelled right after consumeType in this order.
   */
  private String field6;
  private String field10;
  private String field49;
  private String field51;

  private String ARQC;
  private String TVR;
  private String AID;
  private String PAN_SN;
  private String APP_LAB;
  private String CREDIT_APP_NAME;
  /**
   * The fields from acctNum to transAmt are parcelled after CREDIT_APP_NAME in an order that
   * differs from their declaration: cardBrand comes before cardType, and respAuthCode before
   * termTraceNum.
   */
  private String acctNum;
  // 原消费交易流水号(批次号)
  private String beforeTransCode;
  // 交易卡类型
  private String cardType;
  // 终端交易流水号
  private String termTraceNum;
  // 交易授权码
  private String respAuthCode;
  // 交易卡品牌
  private String cardBrand;
  // pos 交易金额 分
  private String transAmt;

  public String getAcctNum() {
    return acctNum;
  }

  public void setAcctNum(String acctNum) {
    this.acctNum = acctNum;
  }

  public String getBeforeTransCode() {
    return beforeTransCode;
  }

  public void setBeforeTransCode(String beforeTransCode) {
    this.beforeTransCode = beforeTransCode;
  }

  public String getCardType() {
    return cardType;
  }

  public void setCardType(String cardType) {
    this.cardType = cardType;
  }

  public String getTermTraceNum() {
    return termTraceNum;
  }

  public void setTermTraceNum(String termTraceNum) {
    this.termTraceNum = termTraceNum;
  }

  public String getRespAuthCode() {
    return respAuthCode;
  }

  public void setRespAuthCode(String respAuthCode) {
    this.respAuthCode = respAuthCode;
  }

  public String getCardBrand() {
    return cardBrand;
  }

  public void setCardBrand(String cardBrand) {
    this.cardBrand = cardBrand;
  }

  public String getTransAmt() {
    return transAmt;
  }

  public void setTransAmt(String transAmt) {
    this.transAmt = transAmt;
  }

  public String getField49() {
    return field49;
  }

  public String getField10() {
    return field10;
  }

  public void setField10(String field10) {
    this.field10 = field10;
  }

  public void setField49(String field49) {
    this.field49 = field49;
  }

  public String getField6() {
    return field6;
  }

  public void setField6(String field6) {
    this.field6 = field6;
  }

  public String getField51() {
    return field51;
  }

  public void setField51(String field51) {
    this.field51 = field51;
  }

  public String getARQC() {
    return ARQC;
  }

  public void setARQC(String ARQC) {
    this.ARQC = ARQC;
  }

  public String getTVR() {
    return TVR;
  }

  public void setTVR(String TVR) {
    this.TVR = TVR;
  }

  public String getAID() {
    return AID;
  }

  public void setAID(String AID) {
    this.AID = AID;
  }

  public String getPAN_SN() {
    return PAN_SN;
  }

  public void setPAN_SN(String PAN_SN) {
    this.PAN_SN = PAN_SN;
  }

  public String getAPP_LAB() {
    return APP_LAB;
  }

  public void setAPP_LAB(String APP_LAB) {
    this.APP_LAB = APP_LAB;
  }

  public String getCREDIT_APP_NAME() {
    return CREDIT_APP_NAME;
  }

  public void setCREDIT_APP_NAME(String CREDIT_APP_NAME) {
    this.CREDIT_APP_NAME = CREDIT_APP_NAME;
  }

  public int getConsumeType() {
    return consumeType;
  }

  public void setConsumeType(int consumeType) {
    this.consumeType = consumeType;
  }

  /**
   * Needed alongside the protected Parcel constructor so callers can build an empty instance and
   * fill it with setters. Every field starts null except consumeType, which starts at 0.
   */
  public ExtraInfo() {
  }

  public String getSubCardBrand() {
    return subCardBrand;
  }

  public void setSubCardBrand(String subCardBrand) {
    this.subCardBrand = subCardBrand;
  }

  public String getSubCardType() {
    return subCardType;
  }

  public void setSubCardType(String subCardType) {
    this.subCardType = subCardType;
  }

  public String getSubSaleCountSum() {
    return subSaleCountSum;
  }

  public void setSubSaleCountSum(String subSaleCountSum) {
    this.subSaleCountSum = subSaleCountSum;
  }

  public String getSubSaleAmtSum() {
    return subSaleAmtSum;
  }

  public void setSubSaleAmtSum(String subSaleAmtSum) {
    this.subSaleAmtSum = subSaleAmtSum;
  }

  public String getSubCompleteCountSum() {
    return subCompleteCountSum;
  }

  public void setSubCompleteCountSum(String subCompleteCountSum) {
    this.subCompleteCountSum = subCompleteCountSum;
  }

  public String getSubCompleteAmtSum() {
    return subCompleteAmtSum;
  }

  public void setSubCompleteAmtSum(String subCompleteAmtSum) {
    this.subCompleteAmtSum = subCompleteAmtSum;
  }

  public String getSunRefundCountSum() {
    return sunRefundCountSum;
  }

  public void setSunRefundCountSum(String sunRefundCountSum) {
    this.sunRefundCountSum = sunRefundCountSum;
  }

  public String getSubRefundAmtSum() {
    return subRefundAmtSum;
  }

  public void setSubRefundAmtSum(String subRefundAmtSum) {
    this.subRefundAmtSum = subRefundAmtSum;
  }

  public String getSubAmtSum() {
    return subAmtSum;
  }

  public void setSubAmtSum(String subAmtSum) {
    this.subAmtSum = subAmtSum;
  }

  public String getSubCountSum() {
    return subCountSum;
  }

  public void setSubCountSum(String subCountSum) {
    this.subCountSum = subCountSum;
  }

  public Long getSubTransSettleSumId() {
    return subTransSettleSumId;
  }

  public void setSubTransSettleSumId(Long subTransSettleSumId) {
    this.subTransSettleSumId = subTransSettleSumId;
  }

  public String getSubTipCountSum() {
    return subTipCountSum;
  }

  public void setSubTipCountSum(String subTipCountSum) {
    this.subTipCountSum = subTipCountSum;
  }

  public String getSubTipAmtSum() {
    return subTipAmtSum;
  }

  public void setSubTipAmtSum(String subTipAmtSum) {
    this.subTipAmtSum = subTipAmtSum;
  }

  /**
   * 0 tells the framework the parcel holds no file descriptors, only strings, one int and two
   * Longs.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes 34 values in a fixed sequence: consumeType, 19 strings, transSettleSubSumId, 12
   * sub-total strings, and subTransSettleSumId last. A parcel has no field names, so the reader
   * must take the same types in the same sequence. For example, dropping the field10 write would
   * put field49's value into field10 and shift every later value by one slot.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.consumeType);
    dest.writeString(this.field6);
    dest.writeString(this.field10);
    dest.writeString(this.field49);
    dest.writeString(this.field51);
    dest.writeString(this.ARQC);
    dest.writeString(this.TVR);
    dest.writeString(this.AID);
    dest.writeString(this.PAN_SN);
    dest.writeString(this.APP_LAB);
    dest.writeString(this.CREDIT_APP_NAME);
    dest.writeString(this.acctNum);
    dest.writeString(this.beforeTransCode);
    dest.writeString(this.cardBrand);
    dest.writeString(this.cardType);
    dest.writeString(this.respAuthCode);
    dest.writeString(this.termTraceNum);
    dest.writeString(this.transAmt);
    dest.writeString(this.chargeUpDatetime);
    dest.writeString(this.chargeUpAmount);
    // writeValue tags the entry with its type, so a null Long is written as a null marker, and 7L
    // comes back as Long 7.
    dest.writeValue(this.transSettleSubSumId);
    dest.writeString(this.subCardBrand);
    dest.writeString(this.subCardType);
    dest.writeString(this.subSaleCountSum);
    dest.writeString(this.subSaleAmtSum);
    dest.writeString(this.subCompleteCountSum);
    dest.writeString(this.subCompleteAmtSum);
    dest.writeString(this.sunRefundCountSum);
    dest.writeString(this.subRefundAmtSum);
    dest.writeString(this.subTipCountSum);
    dest.writeString(this.subTipAmtSum);
    dest.writeString(this.subAmtSum);
    dest.writeString(this.subCountSum);
    dest.writeValue(this.subTransSettleSumId);
  }

  /**
   * Mirrors writeToParcel: each read consumes the next slot, so a new field must be added at the
   * same position in both methods.
   */
  protected ExtraInfo(Parcel in) {
    this.consumeType = in.readInt();
    this.field6 = in.readString();
    this.field10 = in.readString();
    this.field49 = in.readString();
    this.field51 = in.readString();
    this.ARQC = in.readString();
    this.TVR = in.readString();
    this.AID = in.readString();
    this.PAN_SN = in.readString();
    this.APP_LAB = in.readString();
    this.CREDIT_APP_NAME = in.readString();
    this.acctNum = in.readString();
    this.beforeTransCode = in.readString();
    this.cardBrand = in.readString();
    this.cardType = in.readString();
    this.respAuthCode = in.readString();
    this.termTraceNum = in.readString();
    this.transAmt = in.readString();
    this.chargeUpDatetime = in.readString();
    this.chargeUpAmount = in.readString();
    // readValue returns an Object that is cast back to Long; the Long class loader is enough
    // because only a boxed Long or null was written here.
    this.transSettleSubSumId = (Long) in.readValue(Long.class.getClassLoader());
    this.subCardBrand = in.readString();
    this.subCardType = in.readString();
    this.subSaleCountSum = in.readString();
    this.subSaleAmtSum = in.readString();
    this.subCompleteCountSum = in.readString();
    this.subCompleteAmtSum = in.readString();
    this.sunRefundCountSum = in.readString();
    this.subRefundAmtSum = in.readString();
    this.subTipCountSum = in.readString();
    this.subTipAmtSum = in.readString();
    this.subAmtSum = in.readString();
    this.subCountSum = in.readString();
    this.subTransSettleSumId = (Long) in.readValue(Long.class.getClassLoader());
  }

  /**
   * The public static field the Parcelable framework looks up by name to rebuild instances; it
   * delegates to the protected constructor.
   */
  public static final Parcelable.Creator<ExtraInfo> CREATOR = new Parcelable.Creator<ExtraInfo>() {
    @Override
    public ExtraInfo createFromParcel(Parcel source) {
      return new ExtraInfo(source);
    }

    @Override
    public ExtraInfo[] newArray(int size) {
      return new ExtraInfo[size];
    }
  };
}
