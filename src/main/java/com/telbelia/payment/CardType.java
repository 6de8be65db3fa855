package com.telbelia.payment;

/**
 * Indicates a card type. These could be traditional card types or proprietary store/private label cards
 */
public enum CardType {

    /**
     * Values are stored by name, so renaming or removing one breaks parsing of stored data.
     */
    UNDEFINED,
    OTHER,
    PROPRIETARY,

    MASTERCARD,
    VISA,
    AMEX,
    DINERS,
    JCB,
    UNION_PAY,
    MAESTRO,
    LASER,
    SOLO,
    SWITCH,
    OTHER_CREDIT,
    OTHER_DEBIT,
    OTHER_CHARGE
}
