package com.rensatia.alicashier.model;

import java.util.List;

/**
 * Response of getConsumeRecords: a page of the store's redeemed coupons, newest first.
 */
public class ConsumeRecordsModel extends StateModel {
    /**
     * No setter or constructor fills it, so it stays null unless parsed.
     */
    private List<ConsumeRecord> consumeRecords;

    public List<ConsumeRecord> getConsumeRecords() {
        return consumeRecords;
    }
}
