/*
 * Holds the day's statistics: totals, counts, paging sizes, refund totals, whether tips are
 * supported, subtotal and tip amounts, and a nested PaxInfo. Like CollectQR, it puts its fields
 * after StateModel's part in the Parcel. Every numeric value is a String. Only getRefdCount
 * changes what it returns, giving a default for an empty refund count; all other getters return
 * the stored value.
 */
package com.rensatia.alicashier.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class DailyStatic extends StateModel {

    private String totalFee;
    private String totalCount;
    private String count;
    private String totalRecord;
    private String size;
    private String refdTotalFee;
    private String refdCount;
    /**
     * Named isSupportTips, so its getter is isSupportTips() and its setter is setSupportTips.
     * Parcel stores it as one byte, because there is no plain boolean write.
     */
    private boolean isSupportTips;
    private String subtotalAmt;
    private String tipsAmt;
    private PaxInfo paxInfo;

    public DailyStatic() {
    }

    protected DailyStatic(Parcel in) {
        super(in);
        totalFee = in.readString();
        totalCount = in.readString();
        count = in.readString();
        totalRecord = in.readString();
        size = in.readString();
        refdTotalFee = in.readString();
        refdCount = in.readString();
        // Any non-zero byte reads as true. This matches writeToParcel, which writes 1 for true and
        // 0 for false.
        isSupportTips = in.readByte() != 0;
        subtotalAmt = in.readString();
        tipsAmt = in.readString();
        // The PaxInfo class loader lets readParcelable rebuild the nested object. A null written
        // by writeParcelable reads back as null.
        paxInfo = in.readParcelable(PaxInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<DailyStatic> CREATOR = new Parcelable.Creator<DailyStatic>() {
        @Override
        public DailyStatic createFromParcel(Parcel in) {
            return new DailyStatic(in);
        }

        @Override
        public DailyStatic[] newArray(int size) {
            return new DailyStatic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCount() {
        return count;
    }

    public PaxInfo getPaxInfo() {
        return paxInfo;
    }

    /**
     * TextUtils.isEmpty covers both null and "", so "" gives "0", null gives "0", and "3" gives
     * "3". Only this getter applies the default. writeToParcel writes the raw field, so an empty
     * value stays empty when the object crosses a Parcel.
     */
    public String getRefdCount() {
        if (TextUtils.isEmpty(refdCount)) {
            return "0";
        }
        return refdCount;
    }

    public String getRefdTotalFee() {
        return refdTotalFee;
    }

    public String getSize() {
        return size;
    }

    public String getSubtotalAmt() {
        return subtotalAmt;
    }

    public String getTipsAmt() {
        return tipsAmt;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public String getTotalRecord() {
        return totalRecord;
    }

    public boolean isSupportTips() {
        return isSupportTips;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setPaxInfo(PaxInfo paxInfo) {
        this.paxInfo = paxInfo;
    }

    /**
     * Stores the raw value, so a null or "" set here is still visible to writeToParcel; only the
     * getter masks it.
     */
    public void setRefdCount(String refdCount) {
        this.refdCount = refdCount;
    }

    public void setRefdTotalFee(String refdTotalFee) {
        this.refdTotalFee = refdTotalFee;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSubtotalAmt(String subtotalAmt) {
        this.subtotalAmt = subtotalAmt;
    }

    public void setSupportTips(boolean supportTips) {
        isSupportTips = supportTips;
    }

    public void setTipsAmt(String tipsAmt) {
        this.tipsAmt = tipsAmt;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public void setTotalRecord(String totalRecord) {
        this.totalRecord = totalRecord;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // StateModel's fields have to go first, to match super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(totalFee);
        dest.writeString(totalCount);
        dest.writeString(count);
        dest.writeString(totalRecord);
        dest.writeString(size);
        dest.writeString(refdTotalFee);
        dest.writeString(refdCount);
        // Kept at the same position as readByte in the constructor, between refdCount and
        // subtotalAmt.
        dest.writeByte((byte) (isSupportTips ? 1 : 0));
        dest.writeString(subtotalAmt);
        dest.writeString(tipsAmt);
        // Written last with the caller's flags, matching readParcelable, which comes last in the
        // constructor.
        dest.writeParcelable(paxInfo, flags);
    }
}
