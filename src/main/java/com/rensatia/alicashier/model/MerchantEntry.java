/*
 * Collects the merchant's details on the device before they are sent for registration. Most fields
 * have a getter and a setter and are stored as given, without trimming or checks, so empty or null
 * values pass through. storeName and storeNum have getters only, so in the shown code they stay
 * null.
 */
package com.rensatia.alicashier.model;

/**
 * The merchant being registered: the fields sent to registerMerchant.
 */
public class MerchantEntry {
    /** The institution the merchant signs up under; none is chosen on the device. */
    private String insCode = "";
    private String mcc;
    private String storeName;
    private String storeNum;
    private String merNum;
    private String merName;
    private String username;
    /**
     * state, province and city are separate strings; nothing here ties one to another.
     */
    private String state;
    private String province;
    private String city;
    private String street;
    private String apartment;
    private String ZIP;

    /**
     * Returns the empty string rather than null, because the field is initialised and nothing here
     * reassigns it.
     */
    public String getInsCode() {
        return insCode;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreNum() {
        return storeNum;
    }

    public String getMerNum() {
        return merNum;
    }

    public void setMerNum(String merNum) {
        this.merNum = merNum;
    }

    public String getMerName() {
        return merName;
    }

    public void setMerName(String merName) {
        this.merName = merName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getApartment() {
        return apartment;
    }

    public void setApartment(String apartment) {
        this.apartment = apartment;
    }

    public String getZIP() {
        return ZIP;
    }

    /**
     * The value is kept as typed; a ZIP with leading zeros stays intact because it is text, not a
     * number.
     */
    public void setZIP(String ZIP) {
        this.ZIP = ZIP;
    }
}
