package com.telbelia.payment;

/**
 * Outcome of a transaction; a result that says none was cancelled.
 */
public enum TransactionStatus {
    APPROVED,
    DECLINED,
    CANCELLED,
    ERROR
}
