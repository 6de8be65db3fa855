/*
 * Carries the data for a collection QR code: a message id, the QR URL, the list of accepted
 * payment brands and contact details. It can be passed between Android components as a Parcel.
 * Writing and reading must handle the same fields in the same order, starting with the StateModel
 * part through super. Instances are either built empty and filled through setters, or rebuilt from
 * a Parcel by CREATOR.
 */
package com.rensatia.alicashier.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CollectQR extends StateModel {

    private String msgId;
    private String collectQRURL;
    private List<String> paymentBrands;
    private String contactPhone;
    private String contactWebsite;

    /**
     * Leaves every field null, so callers fill the fields through the setters.
     */
    public CollectQR() {
    }


    /**
     * Must read the fields in exactly the order writeToParcel writes them, after StateModel's own
     * part. Reading them in another order would mix up their values.
     */
    protected CollectQR(Parcel in) {
        super(in);
        msgId = in.readString();
        collectQRURL = in.readString();
        // Reads the list back as a new ArrayList, so the copy is not the sender's list.
        paymentBrands = in.createStringArrayList();
        contactPhone = in.readString();
        contactWebsite = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCollectQRURL() {
        return collectQRURL;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getContactWebsite() {
        return contactWebsite;
    }

    public String getMsgId() {
        return msgId;
    }

    public List<String> getPaymentBrands() {
        return paymentBrands;
    }

    public void setCollectQRURL(String collectQRURL) {
        this.collectQRURL = collectQRURL;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setContactWebsite(String contactWebsite) {
        this.contactWebsite = contactWebsite;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setPaymentBrands(List<String> paymentBrands) {
        this.paymentBrands = paymentBrands;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(msgId);
        dest.writeString(collectQRURL);
        dest.writeStringList(paymentBrands);
        dest.writeString(contactPhone);
        dest.writeString(contactWebsite);
    }

    /**
     * Android calls createFromParcel to rebuild an instance on the receiving side. newArray only
     * sizes an array whose slots start out null.
     */
    public static final Parcelable.Creator<CollectQR> CREATOR = new Parcelable.Creator<CollectQR>() {
        @Override
        public CollectQR createFromParcel(Parcel in) {
            return new CollectQR(in);
        }

        @Override
        public CollectQR[] newArray(int size) {
            return new CollectQR[size];
        }
    };

}
