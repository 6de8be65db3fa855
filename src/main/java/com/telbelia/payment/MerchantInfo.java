package com.telbelia.payment;

/**
 * A merchant the payment application can take payments for.
 */
public class MerchantInfo {

    private final String id;
    private final String name;

    /**
     * Neither value is checked; a null id or name is stored as given.
     */
    public MerchantInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
