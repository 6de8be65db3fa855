/*
 * The account a card payment is drawn from; UNDEFINED when not known.
 */
package com.telbelia.payment;

public enum AccountType {
    UNDEFINED,
    DEFAULT,
    SAVINGS,
    CHEQUE,
    CREDIT
}
