/*
 * Holds the store's login data in memory and is not Parcelable. Only token, activation and the
 * refund flag can be changed after parsing, so the store, terminal, currency and lists stay as
 * received.
 */
package com.rensatia.alicashier.model;

import java.util.List;

/**
 * The logged-in store as the login returns it; UserSession keeps it between runs.
 */
public class UserModel {
    private String token;
    private boolean activation;
    /**
     * The getter and setter names drop the field's "is" prefix, so code that maps accessors to
     * property names sees APPRefundForbidden, while field-based mapping sees isAPPRefundForbidden.
     */
    private boolean isAPPRefundForbidden;
    private String intStoreCode;
    private String storeName;
    private String merchantName;
    private String termCode;
    private String currency;
    private List<String> paymentBrands;
    private List<String> permissions;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isActivation() {
        return activation;
    }

    public void setActivation(boolean activation) {
        this.activation = activation;
    }

    public boolean isAPPRefundForbidden() {
        return isAPPRefundForbidden;
    }

    public void setAPPRefundForbidden(boolean APPRefundForbidden) {
        isAPPRefundForbidden = APPRefundForbidden;
    }

    public String getIntStoreCode() {
        return intStoreCode;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getTermCode() {
        return termCode;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Returns the stored list itself, or null if it was never filled; the caller's edits change
     * this model.
     */
    public List<String> getPaymentBrands() {
        return paymentBrands;
    }

    public List<String> getPermissions() {
        return permissions;
    }
}
