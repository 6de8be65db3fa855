/*
 * Carries one country or region between Android components as a Parcel. The three strings travel
 * in a fixed order that the Parcel constructor and writeToParcel must keep in step, so a field
 * added to one must be added to the other at the same position.
 */
package com.rensatia.alicashier.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the country/region list, identified by its GeoNames id.
 */
public class Country implements Parcelable {
    /**
     * Parcel looks this field up by name to rebuild a Country; newArray returns an array of nulls
     * of the given size.
     */
    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    private String geonameId;
    private String name;
    private String countryName;

    public Country() {
    }

    protected Country(Parcel in) {
        geonameId = in.readString();
        name = in.readString();
        countryName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(geonameId);
        dest.writeString(name);
        dest.writeString(countryName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGeonameId() {
        return geonameId;
    }

    public void setGeonameId(String geonameId) {
        this.geonameId = geonameId;
    }

    public String getName() {
        return name;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
