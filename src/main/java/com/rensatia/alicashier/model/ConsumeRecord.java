/*
 * Holds one record of a consumed coupon: trace numbers, coupon type and name, usage condition,
 * validity times, a remark, a detail URL and the consumption time. Every value, times included, is
 * kept as a raw String with no parsing or checks. It moves between Android components through
 * Parcel, using the layout described on the class.
 */
package com.rensatia.alicashier.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Parcel layout is StateModel's fields, then the ten strings below, written and read in the
 * same order. Any field added must go into both the constructor and writeToParcel at the same
 * position.
 */
public class ConsumeRecord extends StateModel implements Parcelable {
    private String traceNum;
    private String sysTraceNum;
    private String couponType;
    private String couponName;
    private String useCondition;
    private String effectTime;
    private String expireTime;
    private String remark;
    private String detailUrl;
    private String consumeTime;

    /**
     * This is the only constructor, and it is protected. So code outside this package and its
     * subclasses cannot call new; it gets instances from CREATOR, which rebuilds them from a
     * Parcel. super(in) has to run first, because StateModel's fields come first in the layout.
     */
    protected ConsumeRecord(Parcel in) {
        super(in);
        traceNum = in.readString();
        sysTraceNum = in.readString();
        couponType = in.readString();
        couponName = in.readString();
        useCondition = in.readString();
        effectTime = in.readString();
        expireTime = in.readString();
        remark = in.readString();
        detailUrl = in.readString();
        consumeTime = in.readString();
    }

    /**
     * Android uses CREATOR when it unparcels. createFromParcel passes to the protected
     * constructor, and newArray returns an array whose slots are all null.
     */
    public static final Creator<ConsumeRecord> CREATOR = new Creator<ConsumeRecord>() {
        @Override
        public ConsumeRecord createFromParcel(Parcel in) {
            return new ConsumeRecord(in);
        }

        @Override
        public ConsumeRecord[] newArray(int size) {
            return new ConsumeRecord[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing super first mirrors the constructor's super(in). Swapping the two would move
        // every string below by StateModel's share of the Parcel.
        super.writeToParcel(dest, flags);
        dest.writeString(traceNum);
        dest.writeString(sysTraceNum);
        dest.writeString(couponType);
        dest.writeString(couponName);
        dest.writeString(useCondition);
        dest.writeString(effectTime);
        dest.writeString(expireTime);
        dest.writeString(remark);
        dest.writeString(detailUrl);
        dest.writeString(consumeTime);
    }

    /**
     * Getters return the stored String as is. A field never set or sent as null comes back null,
     * with no default.
     */
    public String getConsumeTime() {
        return consumeTime;
    }

    public String getCouponName() {
        return couponName;
    }

    public String getCouponType() {
        return couponType;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getEffectTime() {
        return effectTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getRemark() {
        return remark;
    }

    public String getSysTraceNum() {
        return sysTraceNum;
    }

    public String getTraceNum() {
        return traceNum;
    }

    public String getUseCondition() {
        return useCondition;
    }

    public void setConsumeTime(String consumeTime) {
        this.consumeTime = consumeTime;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setEffectTime(String effectTime) {
        this.effectTime = effectTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSysTraceNum(String sysTraceNum) {
        this.sysTraceNum = sysTraceNum;
    }

    public void setTraceNum(String traceNum) {
        this.traceNum = traceNum;
    }

    public void setUseCondition(String useCondition) {
        this.useCondition = useCondition;
    }
}
