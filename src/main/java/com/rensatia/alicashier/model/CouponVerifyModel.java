/*
 * Holds a verified coupon so it can pass to another screen inside an Intent. Its parcel starts
 * with the StateModel fields, which the superclass writes and reads, followed by the six coupon
 * strings in declaration order; the constructor and writeToParcel must list them identically.
 */
package com.rensatia.alicashier.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Response of verifyCoupon: the coupon's name, terms, validity and detail page. The coupon id is
 * not in the response; the caller sets it from what was entered or scanned.
 */
public class CouponVerifyModel extends StateModel implements Parcelable {
    /**
     * Declared here so that a parcel holding this class is rebuilt with its coupon fields, not as
     * a plain StateModel.
     */
    public static final Creator<CouponVerifyModel> CREATOR = new Creator<CouponVerifyModel>() {
        @Override
        public CouponVerifyModel createFromParcel(Parcel in) {
            return new CouponVerifyModel(in);
        }

        @Override
        public CouponVerifyModel[] newArray(int size) {
            return new CouponVerifyModel[size];
        }
    };

    private String couponID;
    private String couponName;
    private String useCondition;
    private String effectTime;
    private String expireTime;
    private String detailUrl;

    public CouponVerifyModel() {
    }

    protected CouponVerifyModel(Parcel in) {
        // Must run before the coupon reads, since writeToParcel writes the base fields first;
        // reordering would shift every string by two.
        super(in);
        couponID = in.readString();
        couponName = in.readString();
        useCondition = in.readString();
        effectTime = in.readString();
        expireTime = in.readString();
        detailUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(couponID);
        dest.writeString(couponName);
        dest.writeString(useCondition);
        dest.writeString(effectTime);
        dest.writeString(expireTime);
        dest.writeString(detailUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCouponID() {
        return couponID;
    }

    /**
     * The only setter besides the inherited ones, so couponID is the one coupon field that code
     * can fill in after parsing.
     */
    public void setCouponID(String couponID) {
        this.couponID = couponID;
    }

    public String getCouponName() {
        return couponName;
    }

    public String getUseCondition() {
        return useCondition;
    }

    public String getEffectTime() {
        return effectTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}
