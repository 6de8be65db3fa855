package com.rensatia.alicashier.model;

import java.util.List;

/**
 * Response of getConsumeRecords; no caller reads more than the StateModel fields.
 */
public class ConsumeRecordsModel extends StateModel {
    /** The store's redeemed coupons, newest first (the coupon history tab reads them). */
    private List<ConsumeRecord> consumeRecords;

    public List<ConsumeRecord> getConsumeRecords() {
        return consumeRecords;
    }
}
