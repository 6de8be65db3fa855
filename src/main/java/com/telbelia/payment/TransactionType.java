package com.telbelia.payment;

/**
 * Transactions that can be requested.
 */
public enum TransactionType {

    /**
     * Names are matched by valueOf in getSupportedTransactionTypes; unmatched names are skipped.
     */
    PAYMENT,
    REFUND,
    MOTO_PAYMENT,
    MOTO_REFUND,
    REVERSAL,
    PRE_AUTHORISATION,
    COMPLETION,
    DEPOSIT,
    TOKEN
}
