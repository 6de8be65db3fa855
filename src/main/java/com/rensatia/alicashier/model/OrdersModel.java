package com.rensatia.alicashier.model;

import java.util.List;

/**
 * Response of the orders and refunds queries: the txn rows returned and their count.
 */
public class OrdersModel extends StateModel {
    /**
     * The count the server sends, kept apart from txn rather than derived from its length.
     */
    private int size;
    private List<Trans> txn;

    public int getSize() {
        return size;
    }

    public List<Trans> getTxn() {
        return txn;
    }
}
