/*
 * Holds a code, a name and an English name as strings and makes them Parcelable for passing
 * between Android components. writeToParcel writes code, name and English name in that order, and
 * the protected Parcel constructor, reached through CREATOR, reads them back in the same order.
 * Both sides must change together or the fields arrive shifted. The public no-argument constructor
 * leaves all three null.
 */
package com.rensatia.alicashier.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Mcc implements Parcelable {

    private String mccCode;
    private String mccName;
    private String mccNameEn;

    public Mcc() {}

    public String getMccCode() {
        return mccCode;
    }

    public String getMccName() {
        return mccName;
    }

    public String getMccNameEn() {
        return mccNameEn;
    }

    public void setMccCode(String mccCode) {
        this.mccCode = mccCode;
    }

    public void setMccName(String mccName) {
        this.mccName = mccName;
    }

    public void setMccNameEn(String mccNameEn) {
        this.mccNameEn = mccNameEn;
    }

    protected Mcc(Parcel in) {
        mccCode = in.readString();
        mccName = in.readString();
        mccNameEn = in.readString();
    }

    public static final Creator<Mcc> CREATOR = new Creator<Mcc>() {
        @Override
        public Mcc createFromParcel(Parcel in) {
            return new Mcc(in);
        }

        @Override
        public Mcc[] newArray(int size) {
            return new Mcc[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mccCode);
        dest.writeString(mccName);
        dest.writeString(mccNameEn);
    }
}
