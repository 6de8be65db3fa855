package com.telbelia.payment;

/**
 * The receipt a print payload belongs on; ALL stands for both.
 */
public enum ReceiptType {
    /**
     * ALL is a value of its own, not a mask combining CUSTOMER and MERCHANT.
     */
    ALL,
    CUSTOMER,
    MERCHANT
}
