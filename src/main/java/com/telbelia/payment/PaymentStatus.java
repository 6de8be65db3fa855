package com.telbelia.payment;

/**
 * The transaction outcome a print payload is for; ALL stands for both.
 */
public enum PaymentStatus {
    ALL,
    SUCCESS,
    FAILURE
}
