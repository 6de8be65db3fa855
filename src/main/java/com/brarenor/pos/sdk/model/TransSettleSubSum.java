/*
 * Holds a card brand and type with String counts and amounts named for sales, completions, refunds
 * and tips, an overall amount and count, its own Long id and a Long transSettleSumId. Every value
 * is kept exactly as the String it was given: nothing is parsed, summed or checked. So amtSum and
 * countSum are not derived from the per-kind fields. Unlike the other two models, it implements
 * neither Parcelable nor Serializable, so it cannot be written to a Parcel directly.
 */
package com.brarenor.pos.sdk.model;

public class TransSettleSubSum {

    /**
     * Leaves every field null; callers fill it through the setters.
     */
    public TransSettleSubSum() {
    }

    /**
     * Sets only the id; every other field, transSettleSumId included, stays null.
     */
    public TransSettleSubSum(Long transSettleSubSumId) {
        this.transSettleSubSumId = transSettleSubSumId;
    }

    /**
     * Takes all fourteen values positionally, id first and transSettleSumId last. The twelve
     * Strings in between share a type, so passing saleAmtSum where saleCountSum belongs still
     * compiles and silently stores each in the other's field.
     */
    public TransSettleSubSum(Long transSettleSubSumId, String cardBrand, String cardType, String saleCountSum, String saleAmtSum, String completeCountSum, String completeAmtSum, String refundCountSum, String refundAmtSum, String tipCountSum, String tipAmtSum, String amtSum, String countSum, Long transSettleSumId) {
        this.transSettleSubSumId = transSettleSubSumId;
        this.cardBrand = cardBrand;
        this.cardType = cardType;
        this.saleCountSum = saleCountSum;
        this.saleAmtSum = saleAmtSum;
        this.completeCountSum = completeCountSum;
        this.completeAmtSum = completeAmtSum;
        this.refundCountSum = refundCountSum;
        this.refundAmtSum = refundAmtSum;
        this.tipCountSum = tipCountSum;
        this.tipAmtSum = tipAmtSum;
        this.amtSum = amtSum;
        this.countSum = countSum;
        this.transSettleSumId = transSettleSumId;
    }

    /**
     * Boxed, so it stays null until set; the no-argument constructor leaves it that way.
     */
    private Long transSettleSubSumId;
private String cardBrand;
private String cardType;
private String saleCountSum;
private String saleAmtSum;
private String completeCountSum;
private String completeAmtSum;
private String refundCountSum;
private String refundAmtSum;
private String tipCountSum;
private String tipAmtSum;
/**
 * Stored independently of the per-kind sums: with saleAmtSum and refundAmtSum set but amtSum never
 * set, getAmtSum returns null rather than a total.
 */
private String amtSum;
private String countSum;
/**
 * Same name and Long type as the key in TransSettle; nothing here resolves or validates it.
 */
private Long transSettleSumId;

private Long transSettleSum__resolvedKey;

    public Long getTransSettleSubSumId() {
        return transSettleSubSumId;
    }

    public void setTransSettleSubSumId(Long transSettleSubSumId) {
        this.transSettleSubSumId = transSettleSubSumId;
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

    public String getSaleCountSum() {
        return saleCountSum;
    }

    public void setSaleCountSum(String saleCountSum) {
        this.saleCountSum = saleCountSum;
    }

    public String getSaleAmtSum() {
        return saleAmtSum;
    }

    public void setSaleAmtSum(String saleAmtSum) {
        this.saleAmtSum = saleAmtSum;
    }

    public String getCompleteCountSum() {
        return completeCountSum;
    }

    public void setCompleteCountSum(String completeCountSum) {
        this.completeCountSum = completeCountSum;
    }

    public String getCompleteAmtSum() {
        return completeAmtSum;
    }

    public void setCompleteAmtSum(String completeAmtSum) {
        this.completeAmtSum = completeAmtSum;
    }

    public String getRefundCountSum() {
        return refundCountSum;
    }

    public void setRefundCountSum(String refundCountSum) {
        this.refundCountSum = refundCountSum;
    }

    public String getRefundAmtSum() {
        return refundAmtSum;
    }

    public void setRefundAmtSum(String refundAmtSum) {
        this.refundAmtSum = refundAmtSum;
    }

    public String getTipCountSum() {
        return tipCountSum;
    }

    public void setTipCountSum(String tipCountSum) {
        this.tipCountSum = tipCountSum;
    }

    public String getTipAmtSum() {
        return tipAmtSum;
    }

    public void setTipAmtSum(String tipAmtSum) {
        this.tipAmtSum = tipAmtSum;
    }

    public String getAmtSum() {
        return amtSum;
    }

    public void setAmtSum(String amtSum) {
        this.amtSum = amtSum;
    }

    public String getCountSum() {
        return countSum;
    }

    public void setCountSum(String countSum) {
        this.countSum = countSum;
    }

    public Long getTransSettleSumId() {
        return transSettleSumId;
    }

    /**
     * Plain assignment. After the no-argument or id-only constructor, this is the only way this
     * key gets a value.
     */
    public void setTransSettleSumId(Long transSettleSumId) {
        this.transSettleSumId = transSettleSumId;
    }
}
