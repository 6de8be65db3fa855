/*
 * Holds pay and refund totals, each as an amount and a count. All four are strings with no parsing
 * or checks, so whatever format or null the caller supplies passes through unchanged.
 */
package com.rensatia.alicashier.model;

public class PaxCollection {
    private String refundAmt;
    private String refundCount;
    private String payAmt;
    private String payCount;

    public String getPayAmt() {
        return payAmt;
    }

    public String getPayCount() {
        return payCount;
    }

    public String getRefundAmt() {
        return refundAmt;
    }

    public String getRefundCount() {
        return refundCount;
    }

    public void setPayAmt(String payAmt) {
        this.payAmt = payAmt;
    }

    public void setPayCount(String payCount) {
        this.payCount = payCount;
    }

    public void setRefundAmt(String refundAmt) {
        this.refundAmt = refundAmt;
    }

    public void setRefundCount(String refundCount) {
        this.refundCount = refundCount;
    }
}
