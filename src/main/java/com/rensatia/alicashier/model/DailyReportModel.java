/*
 * Holds a daily report: payment and refund amounts and counts, the total received, the date, the
 * currency and a nested PaxInfo. It can be sent between Android components as a Parcel. Unlike
 * CollectQR and DailyStatic it has no StateModel part, so its Parcel starts straight with
 * paymentAmount. Amounts and counts stay Strings, so no arithmetic or formatting happens here.
 */
package com.rensatia.alicashier.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DailyReportModel implements Parcelable {

    private String paymentAmount;
    private String paymentCounts;
    private String refundAmount;
    private String refundCounts;
    private String totalReceived;
    private String date;
    private String currency;
    private PaxInfo paxInfo;

    public DailyReportModel() {
    }

    /**
     * Reads seven strings and then the PaxInfo, in the same order writeToParcel writes them.
     * Moving any field in one method alone would shift all the values after it.
     */
    protected DailyReportModel(Parcel in) {
        paymentAmount = in.readString();
        paymentCounts = in.readString();
        refundAmount = in.readString();
        refundCounts = in.readString();
        totalReceived = in.readString();
        date = in.readString();
        currency = in.readString();
        // The class loader comes from PaxInfo so that readParcelable can find the class it wrote.
        // A null paxInfo written by writeParcelable reads back as null.
        paxInfo = in.readParcelable(PaxInfo.class.getClassLoader());
    }

    public static final Creator<DailyReportModel> CREATOR = new Creator<DailyReportModel>() {
        @Override
        public DailyReportModel createFromParcel(Parcel in) {
            return new DailyReportModel(in);
        }

        @Override
        public DailyReportModel[] newArray(int size) {
            return new DailyReportModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentAmount);
        dest.writeString(paymentCounts);
        dest.writeString(refundAmount);
        dest.writeString(refundCounts);
        dest.writeString(totalReceived);
        dest.writeString(date);
        dest.writeString(currency);
        // Passes on the caller's flags so that PaxInfo is written under the same conditions as
        // this object. Writing it last keeps it at the end of the layout the constructor expects.
        dest.writeParcelable(paxInfo, flags);
    }

    public String getCurrency() {
        return currency;
    }

    public String getDate() {
        return date;
    }

    /**
     * Returns the nested object itself, so changes made through it are visible here.
     */
    public PaxInfo getPaxInfo() {
        return paxInfo;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public String getPaymentCounts() {
        return paymentCounts;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public String getRefundCounts() {
        return refundCounts;
    }

    public String getTotalReceived() {
        return totalReceived;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPaxInfo(PaxInfo paxInfo) {
        this.paxInfo = paxInfo;
    }

    public void setPaymentAmount(String paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public void setPaymentCounts(String paymentCounts) {
        this.paymentCounts = paymentCounts;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }

    public void setRefundCounts(String refundCounts) {
        this.refundCounts = refundCounts;
    }

    public void setTotalReceived(String totalReceived) {
        this.totalReceived = totalReceived;
    }

}
