/*
 * Holds one settled transaction's account number, card brand and type, auth code, trace number,
 * amount and two Long keys as plain get/set state, and moves them across Android Parcels.
 * writeToParcel, the Parcel constructor and CREATOR must change together, because the nine fields
 * are written and read in one fixed order.
 */
package com.brarenor.pos.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TransSettle implements Parcelable {

    public TransSettle() {
    }

    /**
     * Boxed Long, so it can be null; writeValue and readValue keep that null through a Parcel,
     * which a primitive writeLong could not.
     */
    private Long id;
    private String acctNum;
    private String beforeTransCode;
    private String cardBrand;
    private String cardType;
    private String respAuthCode;
    private String termTraceNum;
    private String transAmt;
    private Long transSettleSumId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAcctNum() {
        return acctNum;
    }

    public void setAcctNum(String acctNum) {
        this.acctNum = acctNum;
    }

    public String getBeforeTransCode() {
        return beforeTransCode;
    }

    public void setBeforeTransCode(String beforeTransCode) {
        this.beforeTransCode = beforeTransCode;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getRespAuthCode() {
        return respAuthCode;
    }

    public void setRespAuthCode(String respAuthCode) {
        this.respAuthCode = respAuthCode;
    }

    public String getTermTraceNum() {
        return termTraceNum;
    }

    public void setTermTraceNum(String termTraceNum) {
        this.termTraceNum = termTraceNum;
    }

    public String getTransAmt() {
        return transAmt;
    }

    public void setTransAmt(String transAmt) {
        this.transAmt = transAmt;
    }

    public Long getTransSettleSumId() {
        return transSettleSumId;
    }

    public void setTransSettleSumId(Long transSettleSumId) {
        this.transSettleSumId = transSettleSumId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the read order in TransSettle(Parcel). Changing one side alone misplaces
        // values: swapping acctNum and cardBrand here would return each in the other's field.
        dest.writeValue(this.id);
        dest.writeString(this.acctNum);
        dest.writeString(this.beforeTransCode);
        dest.writeString(this.cardBrand);
        dest.writeString(this.cardType);
        dest.writeString(this.respAuthCode);
        dest.writeString(this.termTraceNum);
        dest.writeString(this.transAmt);
        dest.writeValue(this.transSettleSumId);
    }

    protected TransSettle(Parcel in) {
        // readValue gives null back when null was written, and a Long 5 when 5L was written.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.acctNum = in.readString();
        this.beforeTransCode = in.readString();
        this.cardBrand = in.readString();
        this.cardType = in.readString();
        this.respAuthCode = in.readString();
        this.termTraceNum = in.readString();
        this.transAmt = in.readString();
        this.transSettleSumId = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<TransSettle> CREATOR = new Creator<TransSettle>() {
        @Override
        public TransSettle createFromParcel(Parcel source) {
            // Delegates to the protected constructor, which consumes exactly what writeToParcel
            // wrote.
            return new TransSettle(source);
        }

        @Override
        public TransSettle[] newArray(int size) {
            // Returns an array of the given length with every slot null. For example, size 3 gives
            // three nulls for the Parcel to fill.
            return new TransSettle[size];
        }
    };
}
