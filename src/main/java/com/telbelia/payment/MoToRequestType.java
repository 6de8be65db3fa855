package com.telbelia.payment;

/**
 * How a mail order / telephone order reached the merchant; NONE when not said.
 */
public enum MoToRequestType {
    /**
     * NONE is a constant, not null, for a request that doesn't say.
     */
    NONE,
    MAIL_ORDER,
    TELEPHONE_ORDER
}
