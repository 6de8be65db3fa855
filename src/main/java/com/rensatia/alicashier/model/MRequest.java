/*
 * Carries the fifteen fields of a recorded payment request, all as strings, including the amounts,
 * exactly as parsed. It crosses screens as a Parcel, and ReceiptPrinter reads its amount,
 * currency, terminal id and order number when it prints a bill detail or bill refund slip. There
 * are no setters, so outside parsing and unparceling its values stay fixed.
 */
package com.rensatia.alicashier.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The m_request part of a txn item: the original payment request as the server recorded it.
 */
public class MRequest implements Parcelable {
    /**
     * Parcel finds this static field by name to recreate an MRequest from the stream that
     * writeToParcel produced.
     */
    public static final Creator<MRequest> CREATOR = new Creator<MRequest>() {
        @Override
        public MRequest createFromParcel(Parcel in) {
            return new MRequest(in);
        }

        @Override
        public MRequest[] newArray(int size) {
            return new MRequest[size];
        }
    };

    private String orderNum;
    private String origOrderNum;
    /**
     * Kept as text; ReceiptPrinter formats it with AmountUtils.formatAmount and appends the
     * currency straight after it, with no space.
     */
    private String txamt;
    private String currency;
    private String chcd;
    private String paymentBrand;
    private String busicd;
    private String terminalid;
    private String mchntid;
    private String tradeFrom;
    /**
     * Like txamt, the other amount fields are strings, and nothing here adds them up or checks
     * them.
     */
    private String discountAmt;
    private String subtotalAmt;
    private String tipsAmt;
    private String exchangeRate;
    private String totalFee;

    public MRequest() {
    }

    /**
     * Reads in the exact order that writeToParcel writes, orderNum through totalFee. Both methods
     * match fields by position only, so a new field must go into both at the same place, or every
     * later value lands in the wrong field.
     */
    protected MRequest(Parcel in) {
        orderNum = in.readString();
        origOrderNum = in.readString();
        txamt = in.readString();
        currency = in.readString();
        chcd = in.readString();
        paymentBrand = in.readString();
        busicd = in.readString();
        terminalid = in.readString();
        mchntid = in.readString();
        tradeFrom = in.readString();
        discountAmt = in.readString();
        subtotalAmt = in.readString();
        tipsAmt = in.readString();
        exchangeRate = in.readString();
        totalFee = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderNum);
        dest.writeString(origOrderNum);
        dest.writeString(txamt);
        dest.writeString(currency);
        dest.writeString(chcd);
        dest.writeString(paymentBrand);
        dest.writeString(busicd);
        dest.writeString(terminalid);
        dest.writeString(mchntid);
        dest.writeString(tradeFrom);
        dest.writeString(discountAmt);
        dest.writeString(subtotalAmt);
        dest.writeString(tipsAmt);
        dest.writeString(exchangeRate);
        dest.writeString(totalFee);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flags are 0.
        return 0;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getOrigOrderNum() {
        return origOrderNum;
    }

    public String getTxamt() {
        return txamt;
    }

    public String getCurrency() {
        return currency;
    }

    public String getChcd() {
        return chcd;
    }

    public String getPaymentBrand() {
        return paymentBrand;
    }

    public String getBusicd() {
        return busicd;
    }

    public String getTerminalid() {
        return terminalid;
    }

    public String getMchntid() {
        return mchntid;
    }

    public String getTradeFrom() {
        return tradeFrom;
    }

    public String getDiscountAmt() {
        return discountAmt;
    }

    public String getSubtotalAmt() {
        return subtotalAmt;
    }

    public String getTipsAmt() {
        return tipsAmt;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public String getTotalFee() {
        return totalFee;
    }
}
