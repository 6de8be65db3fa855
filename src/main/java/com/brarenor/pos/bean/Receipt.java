/*
 * Holds the printable data of one POS sales slip and passes it between Android components as a
 * Parcelable. The data runs from merchant and terminal codes through card number, batch and trace
 * numbers, amounts, currencies and the response code. Callers fill it with setters and may copy it
 * with clone. writeToParcel and the protected Parcel constructor move all fields in one shared
 * sequence, with receiptType as an ordinal and transNum last. ReceiptType tags which payment path
 * produced the slip.
 */
package com.brarenor.pos.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Receipt implements Parcelable, Cloneable {

  /**
   * Constants only: title and subTitle stay null until a setter stores one of these texts or any
   * other.
   */
  public static final String TITLE = "POS签购单";
  public static final String SUBTITLE_TYPE_ONE = "商户存根 MERCHANT COPY";
  public static final String SUBTITLE_TYPE_TWO = "消费者存根 CONSUMER COPY";


  /**
   * Looked up by name by the Parcelable framework. createFromParcel hands the parcel to the
   * protected constructor, and newArray returns a null-filled array of the requested size.
   */
  public static final Parcelable.Creator<Receipt> CREATOR = new Creator<Receipt>() {
    @Override
    public Receipt createFromParcel(Parcel source) {
      return new Receipt(source);
    }

    @Override
    public Receipt[] newArray(int size) {
      return new Receipt[size];
    }
  };

  /**
   * value (1 to 5) is separate from ordinal (0 to 4), and the parcel stores the ordinal. CashPay
   * is written as 4, not 5, and read back through values()[4]. Reordering or inserting constants
   * changes what an ordinal decodes to, while changing value does not.
   */
  public enum ReceiptType {

    QRPay(1), BankCardPay(2), ICCardPay(3), DCCPay(4), CashPay(5);

    /**
     * Set once by the constructor and exposed through getValue; nothing here maps a value back to
     * a constant.
     */
    private int value;

    ReceiptType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

  }
  // 流水号
  private String transNum;

  /*
   * 标题:
   * POS签购单 长字体
   */
  private String title;

  /*
   * 稍小的标题
   * type one :商户存根+ MERCHANT COPY
   * type two :消费者存根 CONSUMER COPY
   */
  private String subTitle;

  /*
   * 收单行
   */
  private String insCode;

  /*
   * 商户号
   */
  private String merCode;

  /*
   * 商户名称
   */
  private String merName;

  /*
   * 终端号
   */
  private String termCode;

  /*
   * 卡号
   */
  private String cardNo;

  /**
   * 前台交易代码
   */
  private String transCode;

  /*
   * 批次号
   */
  private String batchNum;

  /*
   * 流水号
   */
  private String traceNum;

  /*
   * 检索参考号
   */
  private String refNum;
  /*
   *原凭证号 String
   */
  private String revAuthCode;

  /*
   * 原交易代码 String
   */
  private String revInsCode;

  /*
   * 原流水号String
   */
  private String revOrderNum;

  /*
   *日期String
   */
  private String transDate;

  private String transDatetime;

  /*
   *交易币种
   */
  private String transCurr;

  /*
   *清算币种
   */
  private String billingCurr;

  /*
   *交易金额
   */
  private String transAmt;

  /*
   *清算金额
   */
  private String billingAmt;

  /*
   *交易汇率
   */
  private String transRate;

  /*
   * 结果响应码String 00 成功
   */
  private String respCode;

  /*
   * 卡类型String
   */
  private String cardBrand;

  /*
   *备注String
   */
  private String processFlag;

  /*
   *撤销 && 冲正
   *
   */
  private String revFlag;

  private String validateTime;

  /**
   * Null until set; writeToParcel encodes null as -1, and the reader turns -1 back into null.
   */
  private ReceiptType receiptType;

  /**
   * transNum is declared and accessed first but parcelled last, after receiptType.
   */
  public String getTransNum() {
    return transNum;
  }

  public void setTransNum(String transNum) {
    this.transNum = transNum;
  }

  /**
   * super.clone copies every field shallowly. All fields are Strings or the enum, so a setter on
   * the copy replaces a reference without touching the original. The method returns Object, so
   * callers cast the copy back to Receipt.
   */
  @Override public Object clone() {
    Receipt receipt = null;
    try {
      receipt = (Receipt) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }

    return receipt;
  }

  /**
   * Leaves every field null, receiptType included; callers fill it through the setters.
   */
  public Receipt() {

  }

  /**
   * Concatenates each field as name='value', with receiptType unquoted as its enum name; transNum
   * is not included. Null fields print as the text null.
   */
  @Override public String toString() {
    return "Receipt{"
        + "title='"
        + title
        + '\''
        + ", subTitle='"
        + subTitle
        + '\''
        + ", insCode='"
        + insCode
        + '\''
        + ", merCode='"
        + merCode
        + '\''
        + ", merName='"
        + merName
        + '\''
        + ", termCode='"
        + termCode
        + '\''
        + ", cardNo='"
        + cardNo
        + '\''
        + ", transCode='"
        + transCode
        + '\''
        + ", batchNum='"
        + batchNum
        + '\''
        + ", traceNum='"
        + traceNum
        + '\''
        + ", refNum='"
        + refNum
        + '\''
        + ", revAuthCode='"
        + revAuthCode
        + '\''
        + ", revInsCode='"
        + revInsCode
        + '\''
        + ", revOrderNum='"
        + revOrderNum
        + '\''
        + ", transDate='"
        + transDate
        + '\''
        + ", transDatetime='"
        + transDatetime
        + '\''
        + ", transCurr='"
        + transCurr
        + '\''
        + ", billingCurr='"
        + billingCurr
        + '\''
        + ", transAmt='"
        + transAmt
        + '\''
        + ", billingAmt='"
        + billingAmt
        + '\''
        + ", transRate='"
        + transRate
        + '\''
        + ", respCode='"
        + respCode
        + '\''
        + ", cardBrand='"
        + cardBrand
        + '\''
        + ", processFlag='"
        + processFlag
        + '\''
        + ", revFlag='"
        + revFlag
        + '\''
        + ", validateTime='"
        + validateTime
        + '\''
        + ", receiptType="
        + receiptType
        + '}';
  }

  public String getValidateTime() {
    return validateTime;
  }

  public void setValidateTime(String validateTime) {
    this.validateTime = validateTime;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getSubTitle() {
    return subTitle;
  }

  public void setSubTitle(String subTitle) {
    this.subTitle = subTitle;
  }

  public String getInsCode() {
    return insCode;
  }

  public void setInsCode(String insCode) {
    this.insCode = insCode;
  }

  public String getMerCode() {
    return merCode;
  }

  public void setMerCode(String merCode) {
    this.merCode = merCode;
  }

  public String getMerName() {
    return merName;
  }

  public void setMerName(String merName) {
    this.merName = merName;
  }

  public String getTermCode() {
    return termCode;
  }

  public void setTermCode(String termCode) {
    this.termCode = termCode;
  }

  public String getCardNo() {
    return cardNo;
  }

  public void setCardNo(String cardNo) {
    this.cardNo = cardNo;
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

  public String getTransAmt() {
    return transAmt;
  }

  public void setTransAmt(String transAmt) {
    this.transAmt = transAmt;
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

  public String getRespCode() {
    return respCode;
  }

  public void setRespCode(String respCode) {
    this.respCode = respCode;
  }

  public String getCardBrand() {
    return cardBrand;
  }

  public void setCardBrand(String cardBrand) {
    this.cardBrand = cardBrand;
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

  public ReceiptType getReceiptType() {
    return receiptType;
  }

  public void setReceiptType(ReceiptType receiptType) {
    this.receiptType = receiptType;
  }

  /**
   * 0 means the parcel carries only strings and one int, with no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes 26 strings in declaration order from title to validateTime, then receiptType as an int,
   * then transNum. The Parcel constructor must read the same types in the same sequence. Moving
   * transNum ahead of title here alone would put its value into title on reading and shift every
   * later field by one slot.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.title);
    dest.writeString(this.subTitle);
    dest.writeString(this.insCode);
    dest.writeString(this.merCode);
    dest.writeString(this.merName);
    dest.writeString(this.termCode);
    dest.writeString(this.cardNo);
    dest.writeString(this.transCode);
    dest.writeString(this.batchNum);
    dest.writeString(this.traceNum);
    dest.writeString(this.refNum);
    dest.writeString(this.revAuthCode);
    dest.writeString(this.revInsCode);
    dest.writeString(this.revOrderNum);
    dest.writeString(this.transDate);
    dest.writeString(this.transDatetime);
    dest.writeString(this.transCurr);
    dest.writeString(this.billingCurr);
    dest.writeString(this.transAmt);
    dest.writeString(this.billingAmt);
    dest.writeString(this.transRate);
    dest.writeString(this.respCode);
    dest.writeString(this.cardBrand);
    dest.writeString(this.processFlag);
    dest.writeString(this.revFlag);
    dest.writeString(this.validateTime);
    // -1 marks a null receiptType, since every ordinal is 0 or more; BankCardPay, for example, is
    // written as 1.
    dest.writeInt(this.receiptType == null ? -1 : this.receiptType.ordinal());
    dest.writeString(this.transNum);
  }

  /**
   * Reads the slots back in writeToParcel's sequence; any field added there must be read here at
   * the same position.
   */
  protected Receipt(Parcel in) {
    this.title = in.readString();
    this.subTitle = in.readString();
    this.insCode = in.readString();
    this.merCode = in.readString();
    this.merName = in.readString();
    this.termCode = in.readString();
    this.cardNo = in.readString();
    this.transCode = in.readString();
    this.batchNum = in.readString();
    this.traceNum = in.readString();
    this.refNum = in.readString();
    this.revAuthCode = in.readString();
    this.revInsCode = in.readString();
    this.revOrderNum = in.readString();
    this.transDate = in.readString();
    this.transDatetime = in.readString();
    this.transCurr = in.readString();
    this.billingCurr = in.readString();
    this.transAmt = in.readString();
    this.billingAmt = in.readString();
    this.transRate = in.readString();
    this.respCode = in.readString();
    this.cardBrand = in.readString();
    this.processFlag = in.readString();
    this.revFlag = in.readString();
    this.validateTime = in.readString();
    int tmpReceiptType = in.readInt();
    // Indexes values() by the stored ordinal, so 4 yields CashPay; a number outside -1 to 4 throws
    // ArrayIndexOutOfBoundsException.
    this.receiptType = tmpReceiptType == -1 ? null : ReceiptType.values()[tmpReceiptType];
    this.transNum = in.readString();
  }
}
