package com.telbelia.payment;

/**
 * One named reference of a transaction, such as its id at the acquirer.
 */
public class TransactionReferenceCode {

    private final String name;
    private final String value;

    /**
     * Name and value are stored unchecked; null is kept.
     */
    public TransactionReferenceCode(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
