/*
 * Holds a store's name, contact telephone, transaction currency and a list of payment brand names,
 * each set and read through plain accessors with no validation.
 */
package com.rensatia.alicashier.model;

import java.util.List;

public class StoreModel {

    private String storeName;
    private String contactTel;
    private String transCurrency;
    /**
     * The setter keeps the caller's list itself, and the getter hands back that same list, so a
     * change made on either side shows up on the other.
     */
    private List<String> paymentBrands;

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getTransCurrency() {
        return transCurrency;
    }

    public void setTransCurrency(String transCurrency) {
        this.transCurrency = transCurrency;
    }

    public List<String> getPaymentBrands() {
        return paymentBrands;
    }

    public void setPaymentBrands(List<String> paymentBrands) {
        this.paymentBrands = paymentBrands;
    }
}
