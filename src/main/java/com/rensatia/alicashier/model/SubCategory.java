package com.rensatia.alicashier.model;

import android.os.Parcel;
import android.os.Parcelable;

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

    public SubCategory() {
    }

    protected SubCategory(Parcel in) {
        subCategoryNameEn = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subCategoryNameEn);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSubCategoryNameEn() {
        return subCategoryNameEn;
    }
}
