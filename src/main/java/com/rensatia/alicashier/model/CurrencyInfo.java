/*
 * Describes one currency: id, name, code, number, count of decimal places, sign, country and two-
 * and three-letter country codes. It can be sent between Android components as a Parcel. The
 * Parcel holds eight strings and one int, and the constructor and writeToParcel must keep them in
 * the same order. toString gives a readable summary for logs.
 */
package com.rensatia.alicashier.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CurrencyInfo implements Parcelable {

    private String _id;
    private String name;
    private String code;
    private String number;
    /**
     * Primitive int, so it reads 0 until set and never null.
     */
    private int decimal;
    private String sign;
    private String country;
    private String CountryCodeAlpha2;
    private String CountryCodeAlpha3;

    public CurrencyInfo() {
    }

    protected CurrencyInfo(Parcel in) {
        _id = in.readString();
        name = in.readString();
        code = in.readString();
        number = in.readString();
        // decimal is the only int in the layout, fifth after four strings. readInt here must stay
        // aligned with writeInt in writeToParcel, or every later string is read from the wrong
        // offset.
        decimal = in.readInt();
        sign = in.readString();
        country = in.readString();
        CountryCodeAlpha2 = in.readString();
        CountryCodeAlpha3 = in.readString();
    }

    public static final Creator<CurrencyInfo> CREATOR = new Creator<CurrencyInfo>() {
        @Override
        public CurrencyInfo createFromParcel(Parcel in) {
            return new CurrencyInfo(in);
        }

        @Override
        public CurrencyInfo[] newArray(int size) {
            return new CurrencyInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(number);
        // Must stay at the same position as readInt in the Parcel constructor.
        dest.writeInt(decimal);
        dest.writeString(sign);
        dest.writeString(country);
        dest.writeString(CountryCodeAlpha2);
        dest.writeString(CountryCodeAlpha3);
    }

    public String getCode() {
        return code;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCodeAlpha2() {
        return CountryCodeAlpha2;
    }

    public String getCountryCodeAlpha3() {
        return CountryCodeAlpha3;
    }

    public int getDecimal() {
        return decimal;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getSign() {
        return sign;
    }

    public String get_id() {
        return _id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * The parameter name differs from the capitalised field only in case, so this bare assignment
     * reaches the field. Renaming the parameter to match the field exactly would turn it into a
     * self-assignment, and the field would keep its old value.
     */
    public void setCountryCodeAlpha2(String countryCodeAlpha2) {
        CountryCodeAlpha2 = countryCodeAlpha2;
    }

    public void setCountryCodeAlpha3(String countryCodeAlpha3) {
        CountryCodeAlpha3 = countryCodeAlpha3;
    }

    /**
     * Stores the value as given; no check rejects a negative count.
     */
    public void setDecimal(int aDecimal) {
        decimal = aDecimal;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    @Override
    public String toString() {
        // Leaves out _id. A field that is null prints as the text null inside the quotes, for
        // example name='null'.
        return "CurrencyInfo{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", number='" + number + '\'' +
                ", decimal=" + decimal +
                ", sign='" + sign + '\'' +
                ", country='" + country + '\'' +
                ", CountryCodeAlpha2='" + CountryCodeAlpha2 + '\'' +
                ", CountryCodeAlpha3='" + CountryCodeAlpha3 + '\'' +
                '}';
    }

}
