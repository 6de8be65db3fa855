/*
 * Holds a subcategory name and its MCC entries, and parcels both so the whole list can cross
 * screens in one Intent extra.
 */
package com.rensatia.alicashier.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One subcategory of an MCC industry category; passed to the MCC picker in an Intent.
 */
public class SubCategory implements Parcelable {
    public static final Creator<SubCategory> CREATOR = new Creator<SubCategory>() {
        @Override
        public SubCategory createFromParcel(Parcel in) {
            return new SubCategory(in);
        }

        @Override
        public SubCategory[] newArray(int size) {
            return new SubCategory[size];
        }
    };

    private String subCategoryNameEn;
    private List<Mcc> mccList;

    public SubCategory() {
    }

    protected SubCategory(Parcel in) {
        subCategoryNameEn = in.readString();
        // createTypedArrayList rebuilds each Mcc through Mcc.CREATOR and returns null when
        // writeTypedList was given null, so a missing list stays null.
        mccList = in.createTypedArrayList(Mcc.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subCategoryNameEn);
        dest.writeTypedList(mccList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSubCategoryNameEn() {
        return subCategoryNameEn;
    }

    /**
     * Returns the held list itself, so the caller's changes show in this object.
     */
    public List<Mcc> getMccList() {
        return mccList;
    }
}
